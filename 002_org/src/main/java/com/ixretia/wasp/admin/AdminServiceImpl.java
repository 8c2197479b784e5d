package com.ixretia.wasp.admin;

import com.garnetor.debug.Category;
import com.ixretia.wasp.admin.preferences.ServerPreferencesImpl;
import com.ixretia.wasp.mgmt.MgmtService;
import com.ixretia.wasp.mgmt.SecureAdminServiceImpl;

import java.security.AllPermission;

import org.garnetor.wasp.WaspSecurity;
import org.garnetor.wasp.server.ServiceState;
import org.garnetor.webservice.server.Initializable;
import org.garnetor.webservice.server.WebServiceContext;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.IdentityAssociationImpl;
import org.ixretia.wasp.admin.InterceptorInfo;
import org.ixretia.wasp.admin.IpFilterInfo;
import org.ixretia.wasp.admin.IpFilterRule;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.admin.ServiceEndpointInfo;
import org.ixretia.wasp.admin.ServiceEndpointPerformanceLog;
import org.ixretia.wasp.admin.ServiceEndpointThroughputLog;
import org.ixretia.wasp.admin.ServiceInstance;
import org.ixretia.wasp.admin.ServiceInstanceInfo;
import org.ixretia.wasp.admin.Version;
import org.ixretia.wasp.admin.preferences.TaggedStructure;

/**
 * Admin entry point. Preference reads and writes are checked for AllPermission here. Every other
 * operation is passed unchanged to the admin service from SecureAdminServiceImpl, and its result
 * or exception goes back to the caller as is.
 */
public class AdminServiceImpl extends MgmtService implements AdminService, Initializable {

    private final static Category cat = Category.getCategory("com.ixretia.wasp.admin.AdminServiceImpl");
    /**
     * Shared instance returned by getApiInstance. It is set either by that method or by the first
     * constructor call, whichever runs first.
     */
    private static AdminService apiInstance = null;

    private ServerPreferencesImpl serverPreferences;
    /**
     * Field initializers run before the constructor body, so the delegate is already set when the
     * constructor stores this as the shared instance.
     */
    private org.ixretia.wasp.mgmt.AdminService serviceAdministration = SecureAdminServiceImpl.getApiInstance();
    
    /**
     * Creates an instance only when none exists yet. An instance built elsewhere before the first
     * call is returned instead of a new one.
     */
    static public AdminService getApiInstance() {
        if (apiInstance == null) {
            apiInstance = new AdminServiceImpl();
        }
        return apiInstance;
    }

    /**
     * The first instance constructed becomes the shared one, so a container-created instance and
     * getApiInstance agree. Later instances leave it unchanged.
     */
    public AdminServiceImpl() {
        serverPreferences = ServerPreferencesImpl.getInstance();
        if (apiInstance == null) {
            apiInstance = this;
        }
    }    

    /**
     * Only the preferences object needs the service context. The delegate is not initialized here.
     */
    public void init(WebServiceContext serviceContext) {
        serverPreferences.init(serviceContext);
    }

    /**
     * Ends the preferences object obtained in the constructor. The delegate is left untouched.
     */
    public void destroy() {
        serverPreferences.destroy();
    }

    public TaggedStructure getServerPreferences(TaggedStructure what) throws AdminServiceException {
        // Reading preferences needs the same AllPermission as writing them.
        WaspSecurity.checkPermission(new AllPermission());
        return serverPreferences.getServerPreferences(what);
    }

    public TaggedStructure setServerPreferences(TaggedStructure prefs) throws AdminServiceException {
        // The permission check runs before any preference is changed, so a denied caller leaves
        // the preferences as they were.
        WaspSecurity.checkPermission(new AllPermission());
        return serverPreferences.setServerPreferences(prefs);
    }

    /**
     * Set whether the specified service endpoint requires authorization.
     *
     * @param serviceEndpoint
     */
    public void setAuthorizationRequired(final ServiceEndpoint serviceEndpoint,
                                         final boolean authorizationRequired)
            throws AdminServiceException {
        serviceAdministration.setAuthorizationRequired(serviceEndpoint, authorizationRequired);
    }

    /**
     * Tell if the authorization of the specified service
     * endpoint is required.
     *
     * @param serviceEndpoint
     */
    public boolean isAuthorizationRequired(final ServiceEndpoint serviceEndpoint)
            throws AdminServiceException {
        return serviceAdministration.isAuthorizationRequired(serviceEndpoint);
    }

    /**
     * Return identity associations of given service endpoint.
     *
     * @param serviceEndpoint
     */
    public IdentityAssociationImpl[] getIdentityAssociations(final ServiceEndpoint serviceEndpoint)
            throws AdminServiceException {
        return serviceAdministration.getIdentityAssociations(serviceEndpoint);
    }

    /**
     * Add identity association to given service endpoint.
     *
     * @param serviceEndpoint
     */
    public void addIdentityAssociation(final ServiceEndpoint serviceEndpoint,
                                       final IdentityAssociationImpl identityAssociation)
            throws AdminServiceException {
        serviceAdministration.addIdentityAssociation(serviceEndpoint, identityAssociation);
    }

    /**
     * Remove identity association from given service endpoint.
     *
     * @param serviceEndpoint
     */
    public void removeIdentityAssociation(final ServiceEndpoint serviceEndpoint,
                                          final IdentityAssociationImpl identityAssociation)
            throws AdminServiceException {
        serviceAdministration.removeIdentityAssociation(serviceEndpoint, identityAssociation);
    }

    /**
     * Get the initiator security provider name to the specified service
     * endpoint.
     *
     * @param serviceEndpoint the service endpoint.
     */
    public String getInitiatingSecurityProvider(final ServiceEndpoint serviceEndpoint)
            throws AdminServiceException {
        return serviceAdministration.getInitiatingSecurityProvider(serviceEndpoint);
    }

    /**
     * Set the initiator security provider name to the specified service
     * endpoint.
     *
     * @param serviceEndpoint the service endpoint.
     */
    public void setInitiatingSecurityProvider(final ServiceEndpoint serviceEndpoint,
                                              final String providerName)
            throws AdminServiceException {
        serviceAdministration.setInitiatingSecurityProvider(serviceEndpoint, providerName);
    }

    /**
     * Get all accepting security provider names to the specified service
     * endpoint.
     *
     * @param serviceEndpoint the service endpoint.
     */
    public String[] getAcceptingSecurityProviders(final ServiceEndpoint serviceEndpoint)
            throws AdminServiceException {
        return serviceAdministration.getAcceptingSecurityProviders(serviceEndpoint);
    }

    /**
     * Set accepting security providers names to the specified service
     * endpoint.
     *
     * @param serviceEndpoint    the service endpoint.
     * @param acceptingProviders list of accepting security provider names.
     */
    public void setAcceptingSecurityProviders(final ServiceEndpoint serviceEndpoint,
                                              final String acceptingProviders[])
            throws AdminServiceException {
        serviceAdministration.setAcceptingSecurityProviders(serviceEndpoint, acceptingProviders);
    }

    /**
     * Add one accepting security provider to the specified service endpoint.
     *
     * @param serviceEndpoint the service endpoint.
     */
    public void addAcceptingSecurityProvider(final ServiceEndpoint serviceEndpoint,
                                             final String providerName)
            throws AdminServiceException {
        serviceAdministration.addAcceptingSecurityProvider(serviceEndpoint, providerName);
    }

    /**
     * Add accepting security providers to the specified service endpoint.
     *
     * @param serviceEndpoint    the service endpoint.
     * @param acceptingProviders list of accepting security provider names.
     */
    public void addAcceptingSecurityProviders(final ServiceEndpoint serviceEndpoint,
                                              final String acceptingProviders[])
            throws AdminServiceException {
        serviceAdministration.addAcceptingSecurityProviders(serviceEndpoint, acceptingProviders);
    }

    /**
     * Set debugging of specified service endpoint.
     *
     * @param serviceEndpoint the service endpoint.
     * @param controlOperation one of AdminServiceConstants.GET AdminServiceConstants.SET
     * @return current status of debugging
     */
    public boolean debugControl(final ServiceEndpoint serviceEndpoint,
                                final int controlOperation)
            throws AdminServiceException {
        return serviceAdministration.debugControl(serviceEndpoint, controlOperation);
    }

    /**
     * Set data throughput of specified service endpoint.
     *
     * @param serviceEndpoint the service endpoint.
     * @param controlOperation one of AdminServiceConstants.GET AdminServiceConstants.SET AdminServiceConstats.RESET
     * @return Data throughput log of previous service.
     */
    public ServiceEndpointThroughputLog dataThroughputControl(final ServiceEndpoint serviceEndpoint,
                                                              final int controlOperation)
            throws AdminServiceException {
        return serviceAdministration.dataThroughputControl(serviceEndpoint, controlOperation);
    }

    /**
     * Set performance of specified service endpoint.
     *
     * @param serviceEndpoint                     the service endpoint.
     * @param controlOperation one of AdminServiceConstants.GET AdminServiceConstants.SET AdminServiceConstants.ENABLE AdminServiceConstants.DISABLE
     */
    public ServiceEndpointPerformanceLog performanceControl(final ServiceEndpoint serviceEndpoint,
                                                            final int controlOperation)
            throws AdminServiceException {
        return serviceAdministration.performanceControl(serviceEndpoint, controlOperation);
    }


    /**
     * Return Wasp version
     *
     * @return Wasp version
     */
    public Version getServerVersion() {
        return serviceAdministration.getServerVersion();
    }

    /**
     * Return all services
     *
     * @return list of all service instance infos
     */
    public ServiceInstanceInfo[] getServiceInstances() throws AdminServiceException {
        // The delegate's array and its elements are returned as they are, but each element's state
        // is rewritten first. An empty array comes back empty. A null array would throw here on
        // length.
        ServiceInstanceInfo[] instanceInfos = serviceAdministration.getServiceInstances();
        for (int i = 0; i < instanceInfos.length; i++) {
            ServiceInstanceInfo instanceInfo = instanceInfos[i];
            // The state is replaced in place by the value of its ServiceState form, so callers get
            // that value rather than the delegate's raw code.
            instanceInfo.state = ServiceState.convert(instanceInfo.state).value();
        }
        return instanceInfos;
    }

    /**
     * Return ServiceInstanceInfo of the Service
     *
     * @return service instance info
     */
    public ServiceInstanceInfo getServiceInstance(final ServiceInstance serviceInstance) throws
            AdminServiceException {
        ServiceInstanceInfo serviceInstanceInfo = serviceAdministration.getServiceInstance(serviceInstance);
        // Same state rewrite as in getServiceInstances. A null info from the delegate would throw
        // here.
        serviceInstanceInfo.state = ServiceState.convert(serviceInstanceInfo.state).value();
        return serviceInstanceInfo;
    }

    /**
     * Return ServiceEndpointInfo of the service instance
     *
     * @return list of service endpoint infos
     */
    public ServiceEndpointInfo[] getServiceInstanceEndpoints(final ServiceInstance serviceInstance) throws
            AdminServiceException {
        return serviceAdministration.getServiceInstanceEndpoints(serviceInstance);
    }

    /**
     * Return ServiceEndpointInfo of the specified service instances
     *
     * @return list of service endpoint infos
     */
    public ServiceEndpointInfo[] getServiceInstancesEndpoints(final ServiceInstance[] serviceInstances)
            throws AdminServiceException {
        return serviceAdministration.getServiceInstancesEndpoints(serviceInstances);    
    }

    /**
     * Returns ServiceEndpointInfo of the specified service endpoint
     *
     * @param serviceEndpoint
     */
    public ServiceEndpointInfo getServiceEndpoint(final ServiceEndpoint serviceEndpoint)
            throws AdminServiceException {
        return serviceAdministration.getServiceEndpoint(serviceEndpoint);
    }

    /**
     * Return deployment descriptor package
     *
     * @return Package object
     */
    public org.ixretia.wasp.admin.Package getPackage(final ServiceInstance serviceInstance)
            throws AdminServiceException {
        return serviceAdministration.getPackage(serviceInstance);
    }

    /**
     * Set polymorphism of specified service endpoint.
     *
     * @param serviceEndpoint the service endpoint.
     * @param controlOperation one of AdminServiceConstants.GET AdminServiceConstants.SET
     * @return current status of polymorphism
     */
    public boolean polymorphismControl(final ServiceEndpoint serviceEndpoint,
                                       final int controlOperation)
            throws AdminServiceException {
        return serviceAdministration.polymorphismControl(serviceEndpoint, controlOperation);
    }

    /**
     * Set state of specified service.
     *
     * @param serviceInstance the service.
     * @param controlOperation one of AdminServiceConstants.GET AdminServiceConstants.START AdminServiceConstants.STOP AdminServiceConstants.ENABLE AdminServiceConstants.DISABLE
     * @return new state of the service
     */
    public int serviceInstanceStateControl(final ServiceInstance serviceInstance,
                                           final int controlOperation)
            throws AdminServiceException {
        return serviceAdministration.serviceInstanceStateControl(serviceInstance, controlOperation);
    }

    /**
     * Control the message size limitation of specified service endpoint.
     *
     * @param serviceEndpoint  the service endpoint.
     * @param controlOperation one of AdminServiceConstants.GET AdminServiceConstants.SET AdminServiceConstants.ENABLE AdminServiceConstants.DISABLE
     * @param maxMessageLength maximum message length in bytes
     * @return maximum message length in bytes
     */
    public int messageSizeInterceptorControl(final ServiceEndpoint serviceEndpoint,
                                             final int controlOperation,
                                             final int maxMessageLength)
            throws AdminServiceException {
        return serviceAdministration.messageSizeInterceptorControl(serviceEndpoint,
                controlOperation,
                maxMessageLength);
    }


    /**
     * Set IP address filtering of specified service endpoint.
     *
     * @param serviceEndpoint   the service endpoint.
     * @param controlOperation  one of AdminServiceConstants.GET AdminServiceConstants.SET AdminServiceConstants.ENABLE AdminServiceConstants.DISABLE
     * @param allowedByDefault specifies the behavior of AdminService.filter when none of the rules is matched
     * @param ipFilterRules     the specified filter rules
     */
    public IpFilterInfo ipFilterInterceptorControl(final ServiceEndpoint serviceEndpoint,
                                                   final int controlOperation,
                                                   final boolean allowedByDefault,
                                                   final IpFilterRule[] ipFilterRules)
            throws AdminServiceException {
        return serviceAdministration.ipFilterInterceptorControl(serviceEndpoint,
                controlOperation,
                allowedByDefault,
                ipFilterRules);
    }

    /**
     * The operation code and interceptor info go to the delegate unchanged, and its array is
     * returned as is.
     */
    public InterceptorInfo[] interceptorControl(final ServiceEndpoint serviceEndpoint,
                                                final int controlOperation,
                                                final InterceptorInfo interceptorInfo)
            throws AdminServiceException {
        return serviceAdministration.interceptorControl(serviceEndpoint,
                controlOperation,
                interceptorInfo);
    }

    /**
     * Unlike serviceInstanceStateControl, these four calls take no operation code and return
     * nothing.
     */
    public void enableServiceInstance(final ServiceInstance serviceInstance)
            throws AdminServiceException {
        serviceAdministration.enableServiceInstance(serviceInstance);
    }

    public void disableServiceInstance(final ServiceInstance serviceInstance)
            throws AdminServiceException {
        serviceAdministration.disableServiceInstance(serviceInstance);
    }

    public void startServiceInstance(final ServiceInstance serviceInstance)
            throws AdminServiceException {
        serviceAdministration.startServiceInstance(serviceInstance);
    }

    public void stopServiceInstance(final ServiceInstance serviceInstance)
            throws AdminServiceException {
        serviceAdministration.stopServiceInstance(serviceInstance);
    }

}
