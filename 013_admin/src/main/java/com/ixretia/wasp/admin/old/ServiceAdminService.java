package com.ixretia.wasp.admin.old;

import com.garnetor.wasp.admin.ServiceAdminException;
import com.garnetor.wasp.server.DisabledServiceException;
import com.ixretia.wasp.mgmt.SecureAdminServiceImpl;
import com.ixretia.wasp.mgmt.ServiceAdministrationImpl;
import com.ixretia.wasp.webservice.RegistryImpl;
import com.ixretia.wasp.webservice.ServiceInstanceImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.xml.namespace.QName;

import org.garnetor.wasp.Context;
import org.garnetor.wasp.types.MessageAttachment;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.PackageException;
import org.ixretia.wasp.admin.PackageRepository;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.admin.ServiceEndpointInfo;
import org.ixretia.wasp.admin.ServiceInstance;
import org.ixretia.wasp.admin.ServiceInstanceInfo;
import org.ixretia.wasp.admin.old.PackageInfo;
import org.ixretia.wasp.admin.old.ServiceAdminInterface;
import org.ixretia.wasp.admin.old.ServiceInfo;
import org.ixretia.wasp.dd.DeploymentDescriptor;
import org.ixretia.wasp.mgmt.AdminService;

public class ServiceAdminService implements ServiceAdminInterface {
    /**
     * Every service and package addressed through this interface uses an empty context and this
     * namespace.
     */
    public static final String WASP30_TARGET_NAMESPACE = "http://ixretia.com/wasp/app/3.0";
    public static final String WASP30_CONTEXT = "";

    /**
     * Old integer state codes handed back to callers; serviceState2Int maps the newer codes onto
     * them.
     */
    private static final int _Disabled = 0; // service is disabled
    private static final int _Offline = 1; // service is disabled or stopped
    private static final int _Enabled = 2; // service is enabled and stopped
    private static final int _Active = 3; // service is active
    private static final int _Stopping = 4; // service is stopping
    private static final int _Stopped = 5; // service is stopped


    private PackageRepository packageRepository = (PackageRepository)Context.getInstance("org.ixretia.wasp.admin.PackageRepository");
    private AdminService adminService = SecureAdminServiceImpl.getApiInstance();

    /**
     * When true, listings keep only entries whose context is empty and whose namespace is
     * WASP30_TARGET_NAMESPACE.
     */
    private boolean filterOutObsolete = true; // keep it true for WASP30 compatibility


    /**
     * Start service.
     *
     * @param serviceName name of the service
     * @throws ServiceAdminException if any problem occurs
     */
    public void startService(String serviceName) throws ServiceAdminException {
        try {
            adminService.startServiceInstance(new ServiceInstance("",WASP30_TARGET_NAMESPACE,serviceName));
        } catch (AdminServiceException e) {
            throw new ServiceAdminException("Unable to manage the service.", e);
        }
    }

    /**
     * Stop service.
     *
     * @param serviceName the name of the service
     * @throws ServiceAdminException if any problem occurs
     */
    public void stopService(String serviceName) throws ServiceAdminException {
        try {
            adminService.stopServiceInstance(new ServiceInstance("",WASP30_TARGET_NAMESPACE,serviceName));
        } catch (AdminServiceException e) {
            throw new ServiceAdminException("Unable to manage the service.", e);
        }
    }

    /**
     * Disable service.
     *
     * @param serviceName the name of the service
     * @throws ServiceAdminException if any problem occurs
     */
    public void disableService(String serviceName) throws ServiceAdminException {
        try {
            adminService.disableServiceInstance(new ServiceInstance("",WASP30_TARGET_NAMESPACE,serviceName));
        } catch (AdminServiceException e) {
            throw new ServiceAdminException("Unable to manage the service.", e);
        }
    }

    /**
     * Enable service.
     *
     * @param serviceName the name of the service
     * @throws ServiceAdminException if any problem occurs
     */
    public void enableService(String serviceName) throws ServiceAdminException {
        try {
            adminService.enableServiceInstance(new ServiceInstance("",WASP30_TARGET_NAMESPACE,serviceName));
        } catch (AdminServiceException e) {
            throw new ServiceAdminException("Unable to manage the service.", e);
        }
    }

    /**
     * Returns state of service
     *
     * @param serviceName the name of the service
     * @throws ServiceAdminException if any problem occurs
     * @return int represents service state (Disable=0, Offline=1, Enable=2, Active=3, Stopping=4, Stopped=5)
     */
    public int getServiceState(String serviceName) throws ServiceAdminException {
        try {
            // The value from serviceInstanceStateControl is mapped to the old codes through
            // serviceState2Int.
            return serviceState2Int(adminService.serviceInstanceStateControl(new ServiceInstance("",WASP30_TARGET_NAMESPACE,serviceName), 32));
        } catch (AdminServiceException e) {
            throw new ServiceAdminException("Unable to manage the service.", e);
        }
    }

    /**
     * Return all deployed services.
     *
     * @return array of all deployed services
     */
    public ServiceInfo[] getServices() {
        ServiceInstanceInfo[] serviceInstanceInfos;
        ServiceInfo[] result;

        try {
            // A null listing from the admin service is reported as an empty array, not an error.
            if ( (serviceInstanceInfos = adminService.getServiceInstances()) == null )
                return new ServiceInfo[0];

            if (filterOutObsolete) {
                final ArrayList filteredServices = new ArrayList();
                for(int i=0; i < serviceInstanceInfos.length; i++) {
                    if (serviceInstanceInfos[i].serviceInstance.context.equals("")
                            && serviceInstanceInfos[i].serviceInstance.targetNamespace.equals("http://ixretia.com/wasp/app/3.0"))
                        filteredServices.add(serviceInstanceInfos[i]);
                }
                final int alives = filteredServices.size();
                if (alives == 0)
                    return new ServiceInfo[0];
                serviceInstanceInfos = (ServiceInstanceInfo[])filteredServices.toArray(new ServiceInstanceInfo[0]);
            }

            result = new ServiceInfo[serviceInstanceInfos.length];

            for(int i=0; i < serviceInstanceInfos.length; i++) {
                result[i] = serviceInfoNew2Old(serviceInstanceInfos[i]);
                // One failed conversion discards the whole listing, so callers get either every
                // service or none.
                if (result[i] == null)
                   return new ServiceInfo[0]; // exception during conversion
            }
        } catch (AdminServiceException e) {
            // Admin failures are swallowed here; callers see an empty array rather than an
            // exception.
            return new ServiceInfo[0];
        }

        return result;
    }


    /**
     * Return available packages.
     *
     * @return available packages
     */
    public PackageInfo[] getPackages() {
        // Returns null when the repository is absent, when any exception occurs, or when a package
        // fails to convert; an empty array only when the filter leaves nothing.
        if (packageRepository == null)
            return null;
        try {
            org.ixretia.wasp.admin.PackageInfo[] packageInfo = packageRepository.getAllPackages();
            PackageInfo[] result = null;

            // If the repository returns null, result stays null and is returned as such.
            if (packageInfo != null) {
                if (filterOutObsolete) {
                    final ArrayList filteredPackages = new ArrayList();
                    for(int i=0; i < packageInfo.length; i++) {
                        if (packageInfo[i].pckg.context.equals("")
                                && packageInfo[i].pckg.targetNamespace.equals("http://ixretia.com/wasp/app/3.0"))
                        filteredPackages.add(packageInfo[i]);
                    }
                    int alives = filteredPackages.size();
                    if (alives == 0)
                        return new PackageInfo[0]; // no packages
                    packageInfo = (org.ixretia.wasp.admin.PackageInfo[])filteredPackages.toArray(new org.ixretia.wasp.admin.PackageInfo[0]);
                }

                result = new PackageInfo[packageInfo.length];

                for(int i=0; i < packageInfo.length; i++) {
                    result[i] = packageNew2Old(packageInfo[i]);
                    if (result[i] == null)
                       return null; // exception during conversion
                }
            } // packageInfo
            return result;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Return specified package from server.
     *
     * @param packageName name of the package
     * @throws ServiceAdminException if there is undeployed package
     * with specified name
     * @return specified package
     */
    public PackageInfo getPackage(String packageName) throws ServiceAdminException {

        if (packageRepository == null)
            throw new ServiceAdminException("Unable to get package: "+packageName);
        org.ixretia.wasp.admin.PackageInfo packageInfo = packageRepository.getPackage(new org.ixretia.wasp.admin.Package("",WASP30_TARGET_NAMESPACE,packageName));
        // A package that exists but has no service instances or whose descriptor cannot be read
        // also ends in the exception below.
        if (packageInfo != null) { // package metadata found
            PackageInfo result = packageNew2Old(packageInfo);
            if (result != null)
                return result;
        } // packageInfo

        throw new ServiceAdminException("Unable to get package: "+packageName);
    }

    /**
     * Return names of packages which exclusively (still) used by specified package.
     *
     * @param packageName name of the anchor package
     * @return unused packages
     * @throws ServiceAdminException if there is undeployed package
     * with specified name
     */
    public String[] getDependentsPackageNames(String packageName) throws ServiceAdminException {
        // Always throws; callers must expect ServiceAdminException.
        throw new ServiceAdminException("Method not implemented.");
    }

    /**
     * Returns client side package creted on server by ServerClientPackaging package.
     *
     * @param packageName the name of the packages to generate
     * @param packageJar out parameter where package will be stored
     *
     * @throws ServiceAdminException if package can not be copied to caller
     */
    public void getClientPackage(String packageName, MessageAttachment packageJar) throws ServiceAdminException {
        throw new ServiceAdminException("Method not implemented.");
    }

    /**
     * Determine if the service is in debug mode.
     *
     * @param serviceBindingName endpoint path of the service
     *
     * @return boolean result
     */
    public boolean isDebug(String serviceBindingName) {
        try {
            // The endpoint is built with an empty instance name; any admin failure reads as not in
            // debug mode.
            return adminService.debugControl(new ServiceEndpoint(serviceBindingName, new ServiceInstance("",WASP30_TARGET_NAMESPACE,"")), 32);
        } catch (AdminServiceException e) {
            return false;
        }
    }

    /**
     * Turn on and off service debug mode.
     *
     * @param serviceBindingName endpoint path of the service
     * @param state boolean value
     */
    public void setDebug(String serviceBindingName, boolean state) throws ServiceAdminException {
        try {
            // Unlike isDebug, a failure here is reported to the caller.
            adminService.debugControl(new ServiceEndpoint(serviceBindingName, new ServiceInstance("",WASP30_TARGET_NAMESPACE,"")), state ? 2 : 4);
        } catch (AdminServiceException e) {
            throw new ServiceAdminException("Unable to manage the service.", e);
        }
    }


    /**
     * Endpoints without a service instance are skipped; an instance with a null name matches every
     * requested name. Returns null when the descriptor has no endpoints, and an empty array when
     * none match.
     */
    private org.ixretia.wasp.dd.ServiceEndpoint[] getServiceEndpoints(final QName serviceInstanceName, DeploymentDescriptor deploymentDescriptor) {
        final ArrayList result = new ArrayList();
        Collection services = deploymentDescriptor.getServiceEndpoints().values();
        if (services != null && services.size() > 0) {
            for(Iterator iterator = services.iterator();iterator.hasNext();) {
                org.ixretia.wasp.dd.ServiceEndpoint ddService = (org.ixretia.wasp.dd.ServiceEndpoint)iterator.next();
                org.ixretia.wasp.dd.ServiceInstance ddServiceInstance = ddService.getServiceInstance();
                if (ddServiceInstance != null && (ddServiceInstance.getName()==null || ddServiceInstance.getName().equals(serviceInstanceName)))
                    result.add(ddService);
            }
            return (org.ixretia.wasp.dd.ServiceEndpoint[])result.toArray(new org.ixretia.wasp.dd.ServiceEndpoint[0]);
        } // service
        return null;
    }


    /**
     * Returns null when the descriptor lists no service instances or cannot be fetched.
     */
    private PackageInfo packageNew2Old(final org.ixretia.wasp.admin.PackageInfo packageInfo) {
            PackageInfo result = new PackageInfo();
            result.name = packageInfo.pckg.name;
            result.version = packageInfo.version;
            // The timestamp is taken as milliseconds since the epoch and rendered by Date.toString
            // in the default time zone.
            result.timeStamp = (new Date(packageInfo.timestamp)).toString();
            result.description = (packageInfo.description == null ? "" : packageInfo.description);
            result.overviewURL = packageInfo.docURL;
            // dependencies is never filled in this mapping; it is always an empty array.
            result.dependencies = new String[0]; // no dependencies in WASP40

            try {
                DeploymentDescriptor deploymentDescriptor = packageRepository.getPackageDDAsObject(packageInfo.pckg);
                result.author = (deploymentDescriptor.getPackager()==null?"":deploymentDescriptor.getPackager().getName());
                result.library = deploymentDescriptor.isLibrary();
                result.hasClientPackage = deploymentDescriptor.isClientPackage();

                Collection serviceInstances = deploymentDescriptor.getServiceInstances().values();
                if (serviceInstances != null && serviceInstances.size() > 0) {
                    result.services = new ServiceInfo[serviceInstances.size()];
                    // s indexes result.services in the collection's iteration order, one slot per
                    // service instance.
                    int s=0;
                    for(Iterator iterator = serviceInstances.iterator(); iterator.hasNext();) {
                        org.ixretia.wasp.dd.ServiceInstance ddServiceInstance = (org.ixretia.wasp.dd.ServiceInstance)iterator.next();
                        result.services[s] = new ServiceInfo();
                        result.services[s].name = ddServiceInstance.getName().getLocalPart();

                        ServiceInstanceImpl serviceInstanceImpl = null;
                        try {
                            // If the lookup throws ClassNotFoundException, state is left as the
                            // new ServiceInfo set it.
                            serviceInstanceImpl = getServiceInstanceByDDName("",WASP30_TARGET_NAMESPACE,ddServiceInstance.getName().getLocalPart());
                        result.services[s].state = serviceState2Int(serviceInstanceImpl.getState());
                        } catch (ClassNotFoundException e) {  } // service instances
                        catch (DisabledServiceException e) {
                            // A disabled service maps to _Disabled (0).
                            result.services[s].state = 0;  // disabled
                        }

                        result.services[s].hasWSDL = true;

                        org.ixretia.wasp.dd.ServiceEndpoint[] services =  getServiceEndpoints(ddServiceInstance.getName(),deploymentDescriptor);
                        if (services != null) {
                            ServiceInfo.ServiceBinding[] serviceBindings = new ServiceInfo.ServiceBinding[services.length];
                            for (int k=0; k<services.length; k++) {
                                serviceBindings[k] = new ServiceInfo.ServiceBinding();
                                serviceBindings[k].endpoint = services[k].getPath();
                                // Each binding asks the admin service separately; a failed query
                                // yields false.
                                serviceBindings[k].debug = isDebug(services[k].getPath());
                            }
                            result.services[s].bindings = serviceBindings;
                        } else
                            result.services[s].bindings = null;

                        s++;
                    } // service instances
                } else
                    return null; // no services

            } catch (PackageException e) {
                return null;
            }
            result.serverURL = null;
            return result;
    }

    // maps the service instance state codes to the old state values
    private int serviceState2Int(int state) {
        // For example, 8 gives _Active (3), 1 gives _Disabled (0), 4 gives _Enabled (2); 2 and any
        // other code give _Offline (1).
        if (state == 8)
            return _Active;
        if  (state == 1)
            return _Disabled;
        if  (state == 4)
            return _Enabled;
        if  (state == 2)
            return _Offline;

        return _Offline;
    }

    /**
     * Any exception, including a null endpoint listing, yields null, which getServices turns into
     * an empty result.
     */
    private ServiceInfo serviceInfoNew2Old(final ServiceInstanceInfo newServiceInstanceInfo) {
        try {
            ServiceInfo result = new ServiceInfo();
            result.name = newServiceInstanceInfo.serviceInstance.name;
            // The state is mapped to the old codes through serviceState2Int.
            result.state = serviceState2Int(newServiceInstanceInfo.state);
            result.hasWSDL = true;
            ServiceEndpointInfo[] newServiceEndpointInfos = adminService.getServiceInstanceEndpoints(newServiceInstanceInfo.serviceInstance);
            result.bindings = new ServiceInfo.ServiceBinding[newServiceEndpointInfos.length];
            for (int i=0; i<newServiceEndpointInfos.length; i++) {
                result.bindings[i] = new ServiceInfo.ServiceBinding();
                result.bindings[i].debug =  newServiceEndpointInfos[i].debug;
                result.bindings[i].endpoint = newServiceEndpointInfos[i].serviceEndpoint.path;
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    private static ServiceInstanceImpl getServiceInstanceByDDName(final String context, final String targetNamespace, final String name) throws ClassNotFoundException, DisabledServiceException {
        ServiceInstance si = new ServiceInstance(context, targetNamespace, name);
		return getServiceInstanceByDDName(si);
	}

    public static ServiceInstanceImpl getServiceInstanceByDDName(ServiceInstance serviceInstance) throws ClassNotFoundException, DisabledServiceException {
		// The instance is first resolved to its registry name, and that name is then looked up in
		// the registry.
		String serviceName = ServiceAdministrationImpl.getInstance().getServiceInstanceName(serviceInstance);
        RegistryImpl registry = (RegistryImpl)Context.getInstance("org.ixretia.wasp.webservice.IRegistry");
        return registry.getServiceInstanceObject(serviceName);
    }

}
