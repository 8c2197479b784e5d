/*
 * Exposes one administrative entry point for WASP configuration and forwards every interface
 * operation to one of four helpers: security, service administration, monitoring or server
 * preferences. Callers normally reach it through getApiInstance(), which lazily builds one shared
 * instance, though the public constructor also allows direct construction. The Initializable hooks
 * init(..) and destroy() only start and stop the server preferences helper; the other three
 * helpers are not told about the lifecycle. The methods keep no state of their own, so validation,
 * results and AdminServiceException all come from whichever helper receives the call.
 */
package com.ixretia.wasp.mgmt;

import com.garnetor.debug.Category;

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.IdentityAssociationImpl;
import org.ixretia.wasp.admin.InterceptorInfo;
import org.ixretia.wasp.admin.IpFilterInfo;
import org.ixretia.wasp.admin.IpFilterRule;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.admin.ServiceEndpointInfo;
import org.ixretia.wasp.admin.ServiceEndpointPerformanceLog;
import org.ixretia.wasp.admin.ServiceEndpointThroughputLog;
import org.ixretia.wasp.admin.ServiceInstanceInfo;
import org.ixretia.wasp.admin.Version;
import org.ixretia.wasp.mgmt.AdminService;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.ixretia.wasp.webservice.Initializable;
import org.ixretia.wasp.webservice.ServiceInstance;
import org.w3c.dom.Element;

/**
 * Administrative service facilitating WASP configuration.
 */
public class AdminServiceImpl extends MgmtService
      implements AdminService, Initializable {

    /**
     * Category debug component.
     */
    private final static Category cat = Category.getCategory(
            "com.ixretia.wasp.admin.AdminServiceImpl");

    /**
     * instance of API bean
     */
    private static AdminService apiInstance = null;

    /**
     * Created by a field initializer, which runs before the constructor body, so every instance
     * has it before init(..) or destroy() can be called; it serves the server-wide preference
     * calls.
     */
    private ServerPreferencesImpl serverPreferences = ServerPreferencesImpl.getInstance();

    /**
     * Assigned in the constructor; it receives authorization, identity association and security
     * provider calls, and also the endpoint-level preference calls.
     */
    private ServiceSecurityImpl serviceSecurity;

    /**
     * Assigned in the constructor; it handles version, service instance, endpoint, package,
     * interceptor and state-control requests.
     */
    private ServiceAdministrationImpl serviceAdministration;

    /**
     * Set by a field initializer; it receives the debug, throughput and performance control calls.
     */
    private ServiceMonitoringImpl serviceMonitoring = ServiceMonitoringImpl.getInstance();

    /**
     * Cached Class object for this type, filled lazily and used only as the lock object in
     * getApiInstance().
     */
    static Class adminServiceImplClass;

    /**
     * Gets AdminServiceImpl singleton object running at current address space.
     *
     * @return object implementing AdminService
     */
    public static AdminService getApiInstance() {
        // Locks on the class object resolved through MgmtService.classForName and cached in
        // adminServiceImplClass on first use, so concurrent first callers are serialized and only
        // one instance is created here; a failed lookup surfaces as NoClassDefFoundError.
        synchronized (adminServiceImplClass == null ? (adminServiceImplClass = classForName("com.ixretia.wasp.mgmt.AdminServiceImpl")) : adminServiceImplClass) {
            if (apiInstance == null) apiInstance = new AdminServiceImpl();
        }
        // Read outside the lock; once set, this class never resets the field.
        return apiInstance;
    }

    /**
     * Takes the security and administration helpers from their getInstance() factories; the other
     * two helpers are already set by field initializers at this point.
     */
    public AdminServiceImpl() {
        this.serviceSecurity = ServiceSecurityImpl.getInstance();
        this.serviceAdministration = ServiceAdministrationImpl.getInstance();
    }

    /**
     * Implement WASP Initializable init(..) method.
     *
     * @param s specifies ServiceInstance to which this ServiceInstance
     *          pertains.
     */
    public void init(ServiceInstance s) {
        // Only the preferences helper is initialized; the ServiceInstance argument is not used.
        serverPreferences.init();
    }

    /**
     * Implement WASP Initializable destroy() method.
     */
    public void destroy() {
        // Mirrors init(..): only the preferences helper is torn down.
        serverPreferences.destroy();
    }

    public void setAuthorizationRequired(ServiceEndpoint serviceEndpoint, boolean authorizationRequired) throws
            AdminServiceException {
        // Security settings are addressed per endpoint; this and the following security methods
        // pass the endpoint through unchanged and let the helper raise AdminServiceException.
        serviceSecurity.setAuthorizationRequired(serviceEndpoint, authorizationRequired);
    }

    public boolean isAuthorizationRequired(ServiceEndpoint serviceEndpoint) throws AdminServiceException {
        return serviceSecurity.isAuthorizationRequired(serviceEndpoint);
    }

    public IdentityAssociationImpl[] getIdentityAssociations(ServiceEndpoint serviceBinding) throws
            AdminServiceException {
        return serviceSecurity.getIdentityAssociations(serviceBinding);
    }

    public void addIdentityAssociation(ServiceEndpoint serviceEndpoint,
                                       IdentityAssociationImpl identityAssociation) throws AdminServiceException {
        serviceSecurity.addIdentityAssociation(serviceEndpoint, identityAssociation);
    }

    public void removeIdentityAssociation(ServiceEndpoint serviceEndpoint,
                                          IdentityAssociationImpl identityAssociation) throws AdminServiceException {
        serviceSecurity.removeIdentityAssociation(serviceEndpoint, identityAssociation);
    }

    public String getInitiatingSecurityProvider(ServiceEndpoint serviceEndpoint) throws AdminServiceException {
        return serviceSecurity.getInitiatingSecurityProvider(serviceEndpoint);
    }

    public void setInitiatingSecurityProvider(ServiceEndpoint serviceEndpoint,
                                              String providerName) throws AdminServiceException {
        serviceSecurity.setInitiatingSecurityProvider(serviceEndpoint, providerName);
    }

    public String[] getAcceptingSecurityProviders(ServiceEndpoint serviceEndpoint)
            throws AdminServiceException {
        return serviceSecurity.getAcceptingSecurityProviders(serviceEndpoint);
    }

    public void setAcceptingSecurityProviders(ServiceEndpoint serviceEndpoint,
                                              String[] providerNames) throws AdminServiceException {
        serviceSecurity.setAcceptingSecurityProviders(serviceEndpoint, providerNames);
    }

    public void addAcceptingSecurityProvider(ServiceEndpoint serviceBinding,
                                             String providerName) throws AdminServiceException {
        serviceSecurity.addAcceptingSecurityProvider(serviceBinding, providerName);
    }

    public void addAcceptingSecurityProviders(ServiceEndpoint serviceEndpoint,
                                              String[] providerNames) throws AdminServiceException {
        serviceSecurity.addAcceptingSecurityProviders(serviceEndpoint, providerNames);
    }

    public boolean debugControl(ServiceEndpoint serviceEndpoint, int controlOperation) throws AdminServiceException {
        // The int operation code is passed on without checks here; its meaning is defined by the
        // monitoring helper, as for the other two monitoring controls.
        return serviceMonitoring.debugControl(serviceEndpoint, controlOperation);
    }

    public ServiceEndpointThroughputLog dataThroughputControl(ServiceEndpoint serviceEndpoint,
                                                              int controlOperation) throws AdminServiceException {
        return serviceMonitoring.dataThroughputControl(serviceEndpoint, controlOperation);
    }

    public ServiceEndpointPerformanceLog performanceControl(ServiceEndpoint serviceEndpoint,
                                                            int controlOperation) throws AdminServiceException {
        return serviceMonitoring.performanceControl(serviceEndpoint, controlOperation);
    }

    public Version getServerVersion() {
        // The only administration call that is declared without AdminServiceException.
        return serviceAdministration.getServerVersion();
    }

    public ServiceInstanceInfo[] getServiceInstances() throws AdminServiceException {
        return serviceAdministration.getServiceInstances();
    }

    public ServiceInstanceInfo getServiceInstance(org.ixretia.wasp.admin.ServiceInstance serviceInstance) throws AdminServiceException {
        return serviceAdministration.getServiceInstance(serviceInstance);
    }

    public ServiceEndpointInfo[] getServiceInstanceEndpoints(org.ixretia.wasp.admin.ServiceInstance serviceInstance) throws
            AdminServiceException {
        return serviceAdministration.getServiceInstanceEndpoints(serviceInstance);
    }

    public ServiceEndpointInfo[] getServiceInstancesEndpoints(org.ixretia.wasp.admin.ServiceInstance[] serviceInstances) throws
            AdminServiceException {

        // Batch form of getServiceInstanceEndpoints; the whole array is forwarded instead of being
        // looped over here.
        return serviceAdministration.getServiceInstancesEndpoints(serviceInstances);
    }

    public ServiceEndpointInfo getServiceEndpoint(ServiceEndpoint serviceEndpoint) throws AdminServiceException {
        return serviceAdministration.getServiceEndpoint(serviceEndpoint);
    }

    public org.ixretia.wasp.admin.Package getPackage(org.ixretia.wasp.admin.ServiceInstance serviceInstance) throws AdminServiceException {
        return serviceAdministration.getPackage(serviceInstance);
    }

    public boolean polymorphismControl(ServiceEndpoint serviceEndpoint,
                                       int controlOperation) throws AdminServiceException {
        return serviceAdministration.polymorphismControl(serviceEndpoint, controlOperation);
    }

    public int serviceInstanceStateControl(
            org.ixretia.wasp.admin.ServiceInstance serviceInstance, int controlOperation)
            throws AdminServiceException {
        // Like the other control methods, the operation code goes to the helper unchecked and the
        // helper's int result is returned as is.
        return serviceAdministration.serviceInstanceStateControl(serviceInstance, controlOperation);
    }

    public int messageSizeInterceptorControl(
            ServiceEndpoint serviceEndpoint,
            int controlOperation, int maxMessageLength)
            throws AdminServiceException {
        return serviceAdministration.messageSizeInterceptorControl(serviceEndpoint, controlOperation, maxMessageLength);
    }

    public IpFilterInfo ipFilterInterceptorControl(
            ServiceEndpoint serviceEndpoint,
            int controlOperation,
            boolean allowedByDefault,
            IpFilterRule[] ipFilterRules)
            throws AdminServiceException {
        return serviceAdministration.ipFilterInterceptorControl(serviceEndpoint, controlOperation, allowedByDefault, ipFilterRules);
    }

    public InterceptorInfo[] interceptorControl(ServiceEndpoint serviceEndpoint,
                                                int controlOperation,
                                                InterceptorInfo interceptorInfo)
            throws AdminServiceException {
        return serviceAdministration.interceptorControl(serviceEndpoint, controlOperation, interceptorInfo);
    }

    /**
     * Enable, disable, start and stop are four separate helper calls; none of them goes through
     * serviceInstanceStateControl in this class.
     */
    public void enableServiceInstance(org.ixretia.wasp.admin.ServiceInstance serviceInstance) throws AdminServiceException {
        serviceAdministration.enableServiceInstance(serviceInstance);
    }

    public void disableServiceInstance(org.ixretia.wasp.admin.ServiceInstance serviceInstance) throws AdminServiceException {
        serviceAdministration.disableServiceInstance(serviceInstance);
    }

    public void startServiceInstance(org.ixretia.wasp.admin.ServiceInstance serviceInstance) throws AdminServiceException {
        serviceAdministration.startServiceInstance(serviceInstance);
    }

    public void stopServiceInstance(org.ixretia.wasp.admin.ServiceInstance serviceInstance) throws AdminServiceException {
        serviceAdministration.stopServiceInstance(serviceInstance);
    }

    /**
     * Unlike the other endpoint calls, this one is keyed by a path string instead of a
     * ServiceEndpoint.
     */
    public String[] getEndpointOperations(String endpointPath) throws AdminServiceException {
        return serviceAdministration.getEndpointOperations(endpointPath);
    }

    /**
     * Server-wide preference calls go to the preferences helper and exchange settings as a DOM
     * Element selected by PrefsMetadata.
     */
    public PrefsMetadata[] getPrefsMetadata() throws AdminServiceException {
        return serverPreferences.getPrefsMetadata();
    }

    public Element getPreferences(PrefsMetadata prefs) throws AdminServiceException {
        return serverPreferences.getPreferences(prefs);
    }

    public String[] setPreferences(PrefsMetadata prefs, Element elem) throws AdminServiceException {
        return serverPreferences.setPreferences(prefs, elem);
    }

    /**
     * Security provider and endpoint preference calls go to the security helper, not to the
     * preferences helper, even though they use the same PrefsMetadata and Element types.
     */
    public String getSecurityProviderPrefsIFace(String name) throws AdminServiceException {
        return serviceSecurity.getSecurityProviderPrefsIFace(name);
    }

    public String[] setEndpointPreferences(PrefsMetadata which, Element elem, ServiceEndpoint serviceEndpoint)
            throws AdminServiceException {
        return serviceSecurity.setEndpointPreferences(which, elem, serviceEndpoint);
    }

    public Element getEndpointPreferences(PrefsMetadata which, ServiceEndpoint serviceEndpoint)
            throws AdminServiceException {
        return serviceSecurity.getEndpointPreferences(which, serviceEndpoint);
    }

    public PrefsMetadata[] getEndpointPrefsMetadata() throws AdminServiceException {
        // Endpoint preference metadata also comes from the security helper, separately from
        // getPrefsMetadata().
        return serviceSecurity.getEndpointPrefsMetadata();
    }


}
