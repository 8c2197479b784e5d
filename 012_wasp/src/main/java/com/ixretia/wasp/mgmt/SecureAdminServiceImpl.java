package com.ixretia.wasp.mgmt;

import com.garnetor.debug.Category;
import com.ixretia.wasp.dd.DescriptorConverter;

import java.security.AccessControlException;
import java.security.AllPermission;
import java.util.ArrayList;

import org.garnetor.wasp.WaspSecurity;
import org.ixretia.security.perm.WASPGetPermission;
import org.ixretia.security.perm.WSBManagePermission;
import org.ixretia.security.perm.WSConfigPermission;
import org.ixretia.security.perm.WSMonitoringPermission;
import org.ixretia.security.perm.WSSecurityMechsPermission;
import org.ixretia.security.perm.WSStatePermission;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.IdentityAssociationImpl;
import org.ixretia.wasp.admin.InterceptorInfo;
import org.ixretia.wasp.admin.IpFilterInfo;
import org.ixretia.wasp.admin.IpFilterRule;
import org.ixretia.wasp.admin.PackageInfo;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.admin.ServiceEndpointInfo;
import org.ixretia.wasp.admin.ServiceEndpointPerformanceLog;
import org.ixretia.wasp.admin.ServiceEndpointThroughputLog;
import org.ixretia.wasp.admin.ServiceInstance;
import org.ixretia.wasp.admin.ServiceInstanceInfo;
import org.ixretia.wasp.admin.Version;
import org.ixretia.wasp.mgmt.AdminService;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.w3c.dom.Element;

/**
 * Guards most operations of AdminServiceImpl with a permission check through WaspSecurity before
 * delegating to the superclass. A denied caller therefore fails before any state is read or
 * changed. For endpoint- and service-scoped permissions, action 1 guards reads and action 2 guards
 * changes.
 */
public class SecureAdminServiceImpl extends AdminServiceImpl implements AdminService {
    private static Category cat = Category.getCategory(SecureAdminServiceImpl.class.getName());

    /**
     * Holds the first instance ever constructed. It stays null until then, and meanwhile
     * getApiInstance falls back to the superclass's instance.
     */
    private static AdminService apiInstance = null;

    /**
     * Creates the admin service; the first created instance becomes the API instance.
     */
    public SecureAdminServiceImpl() {
        super();
        // Only the first constructed object is registered. Later instances work normally but are
        // never returned by getApiInstance.
        synchronized (SecureAdminServiceImpl.class) {
            if (apiInstance == null) {
                apiInstance = this;
            }
        }
    }

    /**
     * Get instance for performing administrative tasks on all entities in Wasp.
     *
     * @return Instance of AdminService.
     */
    static public AdminService getApiInstance() {
        synchronized (SecureAdminServiceImpl.class) {
            // Before any secure instance exists, callers receive the AdminServiceImpl instance,
            // which makes none of the checks in this class.
            if (apiInstance == null) {
                return AdminServiceImpl.getApiInstance();
            }
        }
        return apiInstance;
    }

    /**
     * Tells whether authorization is required at given service endpoint.
     *
     * @param serviceEndpoint Endpoint identification.
     * @return True if authorization is required, false otherwise.
     * @throws AdminServiceException Exception is thrown if some error occurs.
     */
    public boolean isAuthorizationRequired(ServiceEndpoint serviceEndpoint)
            throws AdminServiceException {
        // Reading the authorization setting needs security-mechanism action 1 on the endpoint
        // path; the setter needs action 2.
        WaspSecurity.checkPermission(new WSSecurityMechsPermission(
                serviceEndpoint.path,
                1));
        return super.isAuthorizationRequired(serviceEndpoint);
    }

    /**
     * Enables or disables authorization.
     *
     * @param serviceEndpoint Endpoint identification.
     * @param enable          Should authorization interceptor be present.
     * @throws AdminServiceException Exception is thrown if some error occurs.
     */
    public void setAuthorizationRequired(ServiceEndpoint serviceEndpoint, boolean enable)
            throws AdminServiceException {
        WaspSecurity.checkPermission(new WSSecurityMechsPermission(
                serviceEndpoint.path,
                2));
        super.setAuthorizationRequired(serviceEndpoint, enable);
    }

    /**
     * Returns list of identity associations configured for given service endpoint.
     *
     * @param serviceEndpoint Endpoint identification.
     * @return List of identity associations.
     * @throws AdminServiceException Exception is thrown if some error occurs.
     */
    public IdentityAssociationImpl[] getIdentityAssociations(ServiceEndpoint serviceEndpoint)
            throws AdminServiceException {
        WaspSecurity.checkPermission(new WSSecurityMechsPermission(
                serviceEndpoint.path,
                1));
        return super.getIdentityAssociations(serviceEndpoint);
    }

    /**
     * Removes identity association.
     *
     * @param serviceEndpoint       Endpoint identification.
     * @param identityAssociation Identity association.
     * @throws AdminServiceException Exception is thrown if some error occurs.
     */
    public void removeIdentityAssociation(ServiceEndpoint serviceEndpoint, IdentityAssociationImpl identityAssociation)
            throws AdminServiceException {
        WaspSecurity.checkPermission(new WSSecurityMechsPermission(
                serviceEndpoint.path,
                2));
        super.removeIdentityAssociation(serviceEndpoint, identityAssociation);
    }

    /**
     * Adds identity association.
     *
     * @param serviceEndpoint       Endpoint identification.
     * @param identityAssociation Identity association.
     * @throws AdminServiceException Exception is thrown if some error occurs.
     */
    public void addIdentityAssociation(ServiceEndpoint serviceEndpoint, IdentityAssociationImpl identityAssociation)
            throws AdminServiceException {
        WaspSecurity.checkPermission(new WSSecurityMechsPermission(
                serviceEndpoint.path,
                2));
        super.addIdentityAssociation(serviceEndpoint, identityAssociation);
    }

    /**
     * Returns initiating security provider configured for given service.
     *
     * @param serviceEndpoint Endpoint identification.
     * @return Security provider name.
     * @throws AdminServiceException Exception is thrown if some error occurs.
     */
    public String getInitiatingSecurityProvider(ServiceEndpoint serviceEndpoint) throws AdminServiceException {
        WaspSecurity.checkPermission(new WSSecurityMechsPermission(
                serviceEndpoint.path,
                1));
        return super.getInitiatingSecurityProvider(serviceEndpoint);
    }

    /**
     * Sets initiating security provider for given service.
     *
     * @param serviceEndpoint Endpoint identification.
     * @param providerName    Provider name.
     * @throws AdminServiceException Exception is thrown if some error occurs.
     */
    public void setInitiatingSecurityProvider(ServiceEndpoint serviceEndpoint, String providerName)
            throws AdminServiceException {
        WaspSecurity.checkPermission(new WSSecurityMechsPermission(
                serviceEndpoint.path,
                2));
        super.setInitiatingSecurityProvider(serviceEndpoint, providerName);
    }

    /**
     * Returns accepting security providers configured for given service.
     *
     * @param serviceEndpoint Endpoint identification.
     * @return Array of security provider names.
     * @throws AdminServiceException Exception is thrown if some error occurs.
     */
    public String[] getAcceptingSecurityProviders(ServiceEndpoint serviceEndpoint) throws AdminServiceException {
        WaspSecurity.checkPermission(new WSSecurityMechsPermission(
                serviceEndpoint.path,
                1));
        return super.getAcceptingSecurityProviders(serviceEndpoint);
    }

    /**
     * Sets accepting security providers.
     *
     * @param serviceEndpoint  Endpoint identification.
     * @param providerNames Array of security providers names.
     */
    public void setAcceptingSecurityProviders(ServiceEndpoint serviceEndpoint, String[] providerNames)
            throws AdminServiceException {
        WaspSecurity.checkPermission(new WSSecurityMechsPermission(
                serviceEndpoint.path,
                2));
        super.setAcceptingSecurityProviders(serviceEndpoint, providerNames);
    }

    /**
     * Adds accepting security provider.
     *
     * @param serviceEndpoint Endpoint identification.
     * @param providerName  Security provider name.
     */
    public void addAcceptingSecurityProvider(ServiceEndpoint serviceEndpoint, String providerName)
            throws AdminServiceException {
        WaspSecurity.checkPermission(new WSSecurityMechsPermission(
                serviceEndpoint.path,
                2));
        super.addAcceptingSecurityProvider(serviceEndpoint, providerName);
    }

    /**
     * Adds accepting security providers.
     *
     * @param serviceEndpoint  Endpoint identification.
     * @param providerNames Security providers names.
     */
    public void addAcceptingSecurityProviders(ServiceEndpoint serviceEndpoint, String[] providerNames)
            throws AdminServiceException {
        WaspSecurity.checkPermission(new WSSecurityMechsPermission(
                serviceEndpoint.path,
                2));
        super.addAcceptingSecurityProviders(serviceEndpoint, providerNames);
    }

    /**
     * Controls debugging support for specified service endpoint.
     *
     * @param serviceEndpoint    Endpoint identification.
     * @param controlOperation One of control operations.
     * @return Boolean value dependent on operation.
     * @throws AdminServiceException Exception is thrown if some error occurs.
     */
    public boolean debugControl(ServiceEndpoint serviceEndpoint, final int controlOperation) throws AdminServiceException {
        // Every debug operation, including changes, needs only monitoring action 1, and the
        // operation code is not examined here.
        WaspSecurity.checkPermission(new WSMonitoringPermission(
                serviceEndpoint.path,
                1));
        return super.debugControl(serviceEndpoint, controlOperation);
    }

    /**
     * Controlling data throughput monitoring feature.
     *
     * @param controlOperation DataThroughputControl.OFF, DataThroughputControl.ON or DataThroughputControl.CURRENT
     * @return Statistics logger
     * @throws AdminServiceException Exception is thrown if some error occurs.
     */
    public ServiceEndpointThroughputLog dataThroughputControl(ServiceEndpoint serviceEndpoint,
                                                     final int controlOperation)
            throws AdminServiceException {
        // Each known operation code maps to its own monitoring action: 32 to 4, 128 to 1, 1024 to
        // 2 and 8192 to 8. Unknown codes are rejected here, so the superclass never sees them.
        switch (controlOperation) {
            case 32:
                WaspSecurity.checkPermission(new WSMonitoringPermission(
                        serviceEndpoint.path,
                        4));
                break;
            case 128:
                WaspSecurity.checkPermission(new WSMonitoringPermission(
                        serviceEndpoint.path,
                        1));
                break;
            case 1024:
                WaspSecurity.checkPermission(new WSMonitoringPermission(
                        serviceEndpoint.path,
                        2));
                break;
            case 8192:
                WaspSecurity.checkPermission(new WSMonitoringPermission(
                        serviceEndpoint.path,
                        8));
                break;
            default:
                throw new AdminServiceException("Unknown control operation.");
        }
        return super.dataThroughputControl(serviceEndpoint, controlOperation);
    }

    /**
     * Controlling performance monitoring feature.
     *
     * @param controlOperation PerformanceControl.OFF, PerformanceControl.ON or PerformanceControl.CURRENT
     * @return Statistics logger
     * @throws AdminServiceException Exception is thrown if some error occurs.
     */
    public ServiceEndpointPerformanceLog performanceControl(ServiceEndpoint serviceEndpoint,
                                                          final int controlOperation)
            throws AdminServiceException {
        // Uses the same code-to-action mapping as dataThroughputControl.
        switch (controlOperation) {
            case 32:
                WaspSecurity.checkPermission(new WSMonitoringPermission(
                        serviceEndpoint.path,
                        4));
                break;
            case 128:
                WaspSecurity.checkPermission(new WSMonitoringPermission(
                        serviceEndpoint.path,
                        1));
                break;
            case 1024:
                WaspSecurity.checkPermission(new WSMonitoringPermission(
                        serviceEndpoint.path,
                        2));
                break;
            case 8192:
                WaspSecurity.checkPermission(new WSMonitoringPermission(
                        serviceEndpoint.path,
                        8));
                break;
            default:
                throw new AdminServiceException("Unknown control operation.");
        }
        return super.performanceControl(serviceEndpoint, controlOperation);
    }

    /**
     * Get server version information. No permission is checked.
     *
     * @return Server version.
     */
    public Version getServerVersion() {
        return super.getServerVersion();

    }

    /**
     * Retrieves information about given ServiceInstance.
     *
     * @param serviceInstance Ref. of ServiceInstance
     * @return Information about service instance
     * @throws AdminServiceException Exception is thrown if some error occurs.
     */
    public org.ixretia.wasp.admin.ServiceInstanceInfo getServiceInstance(org.ixretia.wasp.admin.
                                                                          ServiceInstance serviceInstance)
            throws AdminServiceException {
        // Access is checked on the service instance name, not on an endpoint path.
        WaspSecurity.checkPermission(new WSConfigPermission(
                getServiceInstanceName(serviceInstance),
                1));
        return super.getServiceInstance(serviceInstance);
    }

    /**
     * Retrieves all Endpoints of given ServiceInstance.
     *
     * @param serviceInstance Ref. of ServiceInstance
     * @return Array of all Service Endpoints
     * @throws AdminServiceException
     */
    public org.ixretia.wasp.admin.ServiceEndpointInfo[] getServiceInstanceEndpoints(org.ixretia.wasp.admin.
                                                                                     ServiceInstance serviceInstance)
            throws AdminServiceException {
        // No upfront check here. Endpoints the caller may not read are removed from the result
        // instead of failing the call.
        ServiceEndpointInfo[] serviceEndpointInfos = super.getServiceInstanceEndpoints(serviceInstance);
        serviceEndpointInfos = accessControllerFilter(serviceEndpointInfos);
        return serviceEndpointInfos;
    }

    /**
     * Gets all Service Instances from a server.
     *
     * @return Array of all Service Instances deployed on server.
     */
    public org.ixretia.wasp.admin.ServiceInstanceInfo[] getServiceInstances() throws AdminServiceException {
        // The call succeeds even when every instance is filtered out, returning an empty array.
        ServiceInstanceInfo[] serviceInstanceInfos = super.getServiceInstances();
        serviceInstanceInfos = accessControllerFilter(serviceInstanceInfos);
        return serviceInstanceInfos;
    }

    /**
     * Gets all Service Endpoints from given Service Instances.
     *
     * @return array of Service Endpoint.
     * @throws AdminServiceException Exception is thrown if some error occurs.
     */
    public org.ixretia.wasp.admin.ServiceEndpointInfo[] getServiceInstancesEndpoints(ServiceInstance[] serviceInstances)
            throws AdminServiceException {
        // Same filtering, applied to the endpoints of several instances at once.
        ServiceEndpointInfo[] infos = super.getServiceInstancesEndpoints(serviceInstances);
        return accessControllerFilter(infos);
    }


    /**
     * Gets service endpoint from local server.
     *
     * @param serviceEndpoint Ref. of Service Endpoint
     * @return Information about this Service Endpoint.
     * @throws AdminServiceException Exception is thrown if some error occurs.
     */
    public org.ixretia.wasp.admin.ServiceEndpointInfo getServiceEndpoint(org.ixretia.wasp.admin.
                                                                          ServiceEndpoint serviceEndpoint)
            throws AdminServiceException {
        // The permission is checked against the owning service instance's name, while the list
        // methods filter endpoints by their path.
        String serviceName = this.getServiceInstanceName(serviceEndpoint.serviceInstance);
        WaspSecurity.checkPermission(new WSConfigPermission(
                serviceName,
                1));
        return super.getServiceEndpoint(serviceEndpoint);
    }


    /**
     * Get ref. of Package object from server.
     *
     * @param service reference to service instance by which service package is identified.
     * @return ref. of Service Package, or null if none contains the service
     * @throws AdminServiceException Exception is thrown if some error occurs.
     */
    public org.ixretia.wasp.admin.Package getPackage(ServiceInstance service) throws AdminServiceException {
        // A null service or context returns null without any permission check.
        if (service != null && service.context != null) {
            // Packages deployed in the service's context
            final PackageInfo[] packageInfos = packageRepository.getPackages(service.context);
            for (int n = 0; n < packageInfos.length; n++) {
                // The first package in the context that contains the service decides the
                // permission. It is checked against that package's encoded name, not the
                // service's, and the value returned still comes from the superclass.
                if ((detectServiceWithinPackage(packageInfos[n], service))) {
                    String packageName = DescriptorConverter.encodeName(packageInfos[n].pckg.context,
                            packageInfos[n].pckg.targetNamespace,
                            packageInfos[n].pckg.name);
                    WaspSecurity.checkPermission(new WASPGetPermission(packageName));
                    return super.getPackage(service);
                }
            }
        }
        // Also reached when no package in the service's context contains the service.
        return null;
    }


    /**
     * Generic method for controlling polymorphism support.
     * One of possible operations:
     * <ul>
     * <li>DebugControl.ON will enable polymorphism support at given service endpoint</li>
     * <li>DebugControl.OFF will disable polymorphism support at given service endpoint</li>
     * <li>DebugControl.CURRENT will return current polymorphism support at given service endpoint</li>
     * </ul>
     * Exceptions are thrown when:
     * <ul>
     * <li>transport method of the service endpoint is <code>GET</code>,</li>
     * <li>control operation is unknown</li>
     * </ul>
     *
     * @param serviceEndpoint    Service endpoint by which polymorphism is controlled.
     * @param controlOperation DebugControl.OFF,DebugControl.ON or DebugControl.CURRENT
     * @return boolean value dependent on operation
     * @throws AdminServiceException
     */
    public boolean polymorphismControl(ServiceEndpoint serviceEndpoint,
                                      int controlOperation)
            throws AdminServiceException {
        // Both 2 and 4 change the endpoint and need config action 2; 32 only reads and needs
        // action 1. Unknown codes are rejected here, before the superclass is called.
        switch (controlOperation) {
            case 2:
                WaspSecurity.checkPermission(new WSConfigPermission(
                        serviceEndpoint.path,
                        2));
                break;
            case 4:
                WaspSecurity.checkPermission(new WSConfigPermission(
                        serviceEndpoint.path,
                        2));
                break;
            case 32:
                WaspSecurity.checkPermission(new WSConfigPermission(
                        serviceEndpoint.path,
                        1));
                break;
            default:
                throw new AdminServiceException("Unknown control operation.");
        }
        return super.polymorphismControl(serviceEndpoint, controlOperation);
    }


    /**
     * Controlling message size interceptor, which limits the maximum size of a message accepted in a request.
     * Three control operations are supported:
     * <ul>
     * <li>MessageSizeInterceptorControl.ON - enable message size control at given service endpoint.
     * <li>MessageSizeInterceptorControl.OFF - disable message size control at given service endpoint
     * <li>MessageSizeInterceptorControl.CURRENT - returns value which represents current message size control feature.
     * </ul>
     *
     * @param serviceEndpoint     Reference to service endpoint.
     * @param maxMessageLength Maximum message size in bytes.
     * @param controlOperation  ON or OFF or CURRENT
     * @return                  Maximum number of bytes in message.
     * @throws AdminServiceException Exception is thrown if some error occurs.
     */
    public int messageSizeInterceptorControl(ServiceEndpoint serviceEndpoint, int controlOperation, int maxMessageLength) throws AdminServiceException {
        // 1024 passes with no check at all, 32 needs manage action 1 and 128 needs manage action
        // 2. Unknown codes are rejected before the superclass runs.
        switch (controlOperation) {
            case 32:
                WaspSecurity.checkPermission(new WSBManagePermission(
                        serviceEndpoint.path,
                        1));
                break;
            case 128:
                WaspSecurity.checkPermission(new WSBManagePermission(
                        serviceEndpoint.path,
                        2));
                break;
            case 1024:
                // no permission needed
                break;
            default:
                throw new AdminServiceException("Unknown control operation.");
        }
        return super.messageSizeInterceptorControl(serviceEndpoint, controlOperation, maxMessageLength);
    }

    /**
     * Controlling state of service, operations are:
     * <ul>
     * <li>ServiceInstanceStateControl.ENABLE
     * <li>ServiceInstanceStateControl.DISABLE
     * <li>ServiceInstanceStateControl.START
     * <li>ServiceInstanceStateControl.STOP
     * <li>ServiceInstanceStateControl.INFO
     * </ul>
     *
     * @param serviceInstance         Reference to service
     * @param operation         operation to be executed
     * @return       State of service in server.
     * @throws       AdminServiceException Exception is thrown if some error occurs.
     */
    public int serviceInstanceStateControl(ServiceInstance serviceInstance, int operation) throws AdminServiceException {
        String serviceName = this.getServiceInstanceName(serviceInstance);
        // Operation codes map to the same actions as the dedicated methods below. For example, 2
        // maps to 1 as in enableServiceInstance, 4 to 2 as in disableServiceInstance, and 8 and 16
        // to themselves as in start and stop. 32 maps to 4, and unknown codes are rejected.
        switch (operation) {
            case 2:
                WaspSecurity.checkPermission(new WSStatePermission(
                        serviceName,
                        1));
                break;
            case 4:
                WaspSecurity.checkPermission(new WSStatePermission(
                        serviceName,
                        2));
                break;
            case 8:
                WaspSecurity.checkPermission(new WSStatePermission(
                        serviceName,
                        8));
                break;
            case 16:
                WaspSecurity.checkPermission(new WSStatePermission(
                        serviceName,
                        16));
                break;
            case 32:
                WaspSecurity.checkPermission(new WSStatePermission(
                        serviceName,
                        4));
                break;
            default:
                throw new AdminServiceException("Unknown control operation.");
        }
        return super.serviceInstanceStateControl(serviceInstance, operation);
    }

    /**
     * Controls IPFilter interceptor (managing allowances and restrictions for IP address).
     * Operations without a dedicated permission check require the permission to modify the endpoint.
     *
     * @param serviceEndpoint        Service Endpoint on which interceptor should operate
     * @param operation              Operation to be performed.
     * @param allowing               Default permission for possible caller IPs. True = allowing, False = restricting.
     * @param list                   Rules defined by pair (IP / submask).
     * @return IpFilterInfo object describing the interceptor settings.
     * @throws AdminServiceException Exception is thrown if some error occurs.
     */
    public IpFilterInfo ipFilterInterceptorControl(ServiceEndpoint serviceEndpoint,
            int operation,
            boolean allowing,
            IpFilterRule[] list) throws AdminServiceException {
        // Unlike the other control methods, an unknown operation is not rejected here. It is
        // checked like a change (manage action 2) and then passed on to the superclass. Only 32
        // gets by with the weaker action 1.
        switch (operation) {
            case 32:
                WaspSecurity.checkPermission(new WSBManagePermission(
                        serviceEndpoint.path,
                        1));
                break;
            case 128:
                WaspSecurity.checkPermission(new WSBManagePermission(
                        serviceEndpoint.path,
                        2));
                break;
            case 1024:
                WaspSecurity.checkPermission(new WSBManagePermission(
                        serviceEndpoint.path,
                        2));
                break;

            case 65536:
                WaspSecurity.checkPermission(new WSBManagePermission(
                        serviceEndpoint.path,
                        2));
                break;

            case 131072:
                WaspSecurity.checkPermission(new WSBManagePermission(
                        serviceEndpoint.path,
                        2));
                break;

            default:
                WaspSecurity.checkPermission(new WSBManagePermission(
                        serviceEndpoint.path,
                        2));
                break;

        }

        return super.ipFilterInterceptorControl(serviceEndpoint, operation, allowing, list);
    }

    /**
     * Controls interceptor chains of given service endpoint.
     * @param serviceEndpoint ServiceEndpoint identification. ServiceEndpoint on which will be performed control
     * @param  operation          Operation to be performed.
     * @param  interceptor        Interceptor being manipulated.
     * @return Array of available InterceptorInfo.
     * @throws AdminServiceException Thrown when the operation is unknown or some internal operation fails.
     */
    public InterceptorInfo[] interceptorControl(ServiceEndpoint serviceEndpoint,
                                               int operation,
                                               InterceptorInfo interceptor) throws AdminServiceException {
        // 64 is open to every caller. 16384 is guarded by config permission instead of manage
        // permission. 32 needs manage action 1 and the other known codes need manage action 2.
        switch (operation) {

            case 32:
                WaspSecurity.checkPermission(new WSBManagePermission(
                        serviceEndpoint.path,
                        1));
                break;
            case 64:
                // ok for everyone
                break;
            case 128:
                WaspSecurity.checkPermission(new WSBManagePermission(
                        serviceEndpoint.path,
                        2));
                break;
            case 1024:
                WaspSecurity.checkPermission(new WSBManagePermission(
                        serviceEndpoint.path,
                        2));
                break;
            case 2048:
                WaspSecurity.checkPermission(new WSBManagePermission(
                        serviceEndpoint.path,
                        2));
                break;
            case 16384:
                WaspSecurity.checkPermission(new WSConfigPermission(
                        serviceEndpoint.path,
                        2));
                break;
            default:
                throw new AdminServiceException("Unknown control operation.");
        }
        return super.interceptorControl(serviceEndpoint, operation, interceptor);
    }

    /**
     * Enable the service instance.
     *
     * @param serviceInstance Service instance to be enabled.
     * @throws AdminServiceException Exception is thrown if some error occurs.
     */
    public void enableServiceInstance(ServiceInstance serviceInstance)
            throws AdminServiceException {
        // Each state change has its own action: enable 1, disable 2, start 8 and stop 16.
        // serviceInstanceStateControl uses the same values for its matching codes.
        final String serviceInstanceName = this.getServiceInstanceName(serviceInstance);
        WaspSecurity.checkPermission(new WSStatePermission(
                serviceInstanceName,
                1));
        super.enableServiceInstance(serviceInstance);
    }

    /**
     * Disable the service instance.
     *
     * @param serviceInstance Service instance to be disabled.
     * @throws AdminServiceException Exception is thrown if some error occurs.
     */
    public void disableServiceInstance(ServiceInstance serviceInstance)
            throws AdminServiceException {
        final String serviceInstanceName = this.getServiceInstanceName(serviceInstance);
        WaspSecurity.checkPermission(new WSStatePermission(
                serviceInstanceName,
                2));
        super.disableServiceInstance(serviceInstance);
    }

    /**
     * Start up the service instance.
     *
     * @param serviceInstance Service instance to be started.
     * @throws AdminServiceException Exception is thrown if some error occurs.
     */
    public void startServiceInstance(ServiceInstance serviceInstance)
            throws AdminServiceException {
        final String serviceInstanceName = this.getServiceInstanceName(serviceInstance);
        WaspSecurity.checkPermission(new WSStatePermission(
                serviceInstanceName,
                8));
        super.startServiceInstance(serviceInstance);
    }

    /**
     * Stop the service instance.
     *
     * @param serviceInstance Service instance to be stopped.
     * @throws AdminServiceException Exception is thrown if some error occurs.
     */
    public void stopServiceInstance(ServiceInstance serviceInstance)
            throws AdminServiceException {
        final String serviceInstanceName = this.getServiceInstanceName(serviceInstance);
        WaspSecurity.checkPermission(new WSStatePermission(
                serviceInstanceName,
                16));
        super.stopServiceInstance(serviceInstance);
    }

    /**
     * Filters out ServiceInstanceInfo objects according to access right to those service instances.
     *
     * @param serviceInstanceInfos ServiceInstanceInfo[] objects to be filtered
     * @return Filtered objects according to right for read service instances.
     */
    private ServiceInstanceInfo[] accessControllerFilter(ServiceInstanceInfo[] serviceInstanceInfos) {
        // Null input stays null rather than becoming an empty array.
        if (serviceInstanceInfos == null) return null;

        ArrayList result = new ArrayList();
        for (int i = 0; i < serviceInstanceInfos.length; i++) {
            // Null entries are dropped silently, so the result holds no nulls and is never longer
            // than the input.
            if (serviceInstanceInfos[i] != null) {
                String serviceName = this.getServiceInstanceName(serviceInstanceInfos[i].serviceInstance);
                // Kept only if the right is granted
                try {
                    // A denied check drops only this entry. The exception is swallowed so that one
                    // inaccessible instance does not fail the whole listing. Example: four
                    // entries, one null and one denied, give an array of two.
                    WaspSecurity.checkPermission(new WSConfigPermission(
                            serviceName,
                            1));
                    result.add(serviceInstanceInfos[i]);
                } catch (AccessControlException t) {
                }
            }
        }
        // An input where every entry is denied yields an empty array, not null.
        ServiceInstanceInfo[] serviceInstanceInfosResult = (ServiceInstanceInfo[]) result.toArray(new ServiceInstanceInfo[0]);
        return serviceInstanceInfosResult;
    }

    /**
     * Filters out ServiceEndpointInfo objects according to access right to those service endpoints.
     *
     * @param serviceEndpointInfos ServiceEndpointInfo[] objects to be filtered
     * @return Filtered objects according to right for read service endpoints.
     */
    private ServiceEndpointInfo[] accessControllerFilter(ServiceEndpointInfo[] serviceEndpointInfos) {
        if (serviceEndpointInfos == null) return null;

        ArrayList result = new ArrayList();
        for (int i = 0; i < serviceEndpointInfos.length; i++) {
            if (serviceEndpointInfos[i] != null) {
                // Endpoints are checked by their path with the same config read action that
                // service instances use by name.
                String serviceName = serviceEndpointInfos[i].serviceEndpoint.path;
                // Kept only if the right is granted
                try {
                    // Same rule as for service instances: a denied endpoint is left out, not
                    // reported.
                    WaspSecurity.checkPermission(new WSConfigPermission(
                            serviceName,
                            1));
                    result.add(serviceEndpointInfos[i]);
                } catch (AccessControlException t) {
                }
            }
        }
        ServiceEndpointInfo[] serviceEndpointInfosResult = (ServiceEndpointInfo[]) result.toArray(new ServiceEndpointInfo[0]);
        return serviceEndpointInfosResult;
    }

    // ========================================= Preferences methods

    public PrefsMetadata[] getPrefsMetadata() throws AdminServiceException {
        // Listing metadata needs no permission; reading or writing the values does.
        return super.getPrefsMetadata();
    }

    public Element getPreferences(PrefsMetadata bmd) throws AdminServiceException {
        // AllPermission implies every other permission, so only fully privileged callers may read
        // or write global preferences.
        WaspSecurity.checkPermission(new AllPermission());
        return super.getPreferences(bmd);
    }

    public String[] setPreferences(PrefsMetadata metadata, Element bean) throws AdminServiceException {
        WaspSecurity.checkPermission(new AllPermission());
        return super.setPreferences(metadata, bean);
    }

    public String[] setEndpointPreferences(PrefsMetadata metadata, Element bean, ServiceEndpoint endpoint) throws AdminServiceException {
        // Endpoint preferences are guarded by the endpoint's security-mechanism permission: action
        // 2 to write, and action 1 to read below.
        WaspSecurity.checkPermission(new WSSecurityMechsPermission(
                endpoint.path,
                2));
        return super.setEndpointPreferences(metadata, bean, endpoint);
    }


    public Element getEndpointPreferences(PrefsMetadata metadata, ServiceEndpoint endpoint) throws AdminServiceException {
        WaspSecurity.checkPermission(new WSSecurityMechsPermission(
                endpoint.path,
                1));
        return super.getEndpointPreferences(metadata, endpoint);
    }

    /**
     * No check, like getPrefsMetadata.
     */
    public PrefsMetadata[] getEndpointPrefsMetadata() throws AdminServiceException {
        return super.getEndpointPrefsMetadata();
    }
}
