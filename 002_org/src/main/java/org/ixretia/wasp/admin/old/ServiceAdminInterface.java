package org.ixretia.wasp.admin.old;

import com.garnetor.wasp.admin.ServiceAdminException;

import org.garnetor.wasp.types.MessageAttachment;

/**
 * Service runtime administration interface.
 */
public interface ServiceAdminInterface {

    /** Start an existing service. */
    public void startService(String serviceName)
            throws ServiceAdminException;

    /** Stop a running service. */
    public void stopService(String serviceName)
            throws ServiceAdminException;

    /** Disable an existing service. */
    public void disableService(String serviceName)
            throws ServiceAdminException;

    /** Enable an existing service. */
    public void enableService(String serviceName)
            throws ServiceAdminException;

    /** Get the numeric state of a service. */
    public int getServiceState(String serviceName)
            throws ServiceAdminException;

    /** List the services on the server. */
    public ServiceInfo[] getServices();

    /** Lists all the installed packages on the server. */
    public PackageInfo[] getPackages();

    /** Describe the specified package. */
    public PackageInfo getPackage(String packageName)
            throws ServiceAdminException;

    /** Get an array of names of packages that depend on the
     * specified package. */
    public String[] getDependentsPackageNames(String packageName)
            throws ServiceAdminException;

    /**
     * Get client package for the specified server package.
     */
    public void getClientPackage(String packageName, MessageAttachment att) throws ServiceAdminException;

    /** Is a debugging mode for a package on?. */
    public boolean isDebug(String packageName);

    /** Turn debugging mode for a package on or off. */
    public void setDebug(String packageName, boolean debugOn)
            throws ServiceAdminException;
}
