/*
 * Adapts an older admin service reference to the newer management AdminService interface. Server
 * preferences are built lazily by initSP into a metadata list and a name-to-wrapper map, which
 * getPrefsMetadata, getPreferences and setPreferences consult. Most control calls pass straight
 * through to refWASP40, while service instance states are remapped with ServiceState and endpoint
 * operations are read from the WSDL found under serverURL. Endpoint and security-provider
 * preference operations always throw AdminServiceException.
 */
package com.ixretia.wasp.admin.bc;

import com.ixretia.wasp.admin.bc.preference.WASP40General;
import com.ixretia.wasp.admin.bc.preference.WASP40SecurityPreferences;
import com.ixretia.wasp.admin.bc.preference.WASP40ServerPreference;
import com.ixretia.wasp.admin.bc.preference.WASP40TransportPreferences;
import com.ixretia.wasp.admin.utils.WsdlHelper;
import com.ixretia.wasp.bc.Converted;
import com.ixretia.wasp.bc.Convertor;

import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.garnetor.security.Credentials;
import org.garnetor.wasp.WaspSecurity;
import org.garnetor.wasp.server.ServiceState;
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
import org.ixretia.wasp.mgmt.AdminService;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.ixretia.wasp.webservice.ServiceClient;
import org.w3c.dom.Element;

public class AdminService40Converted implements org.ixretia.wasp.mgmt.AdminService, Converted {

    /**
     * Only handed out by getConvertor; nothing else in this class reads it.
     */
    protected AdminServiceConvertor convertor;
    /**
     * Client stub whose credentials and initiating provider are set through WaspSecurity.
     */
    protected ServiceClient scWASP40;
    /**
     * Target of every forwarded call and the source each preference wrapper is built from in
     * initSP.
     */
    protected com.ixretia.wasp.admin.AdminService refWASP40;
    /**
     * Base that getEndpointOperations prefixes to an endpoint path to locate its WSDL.
     */
    protected String serverURL;

    /**
     * Metadata in the order initSP added it, with names already made unique by addPreference; the
     * contains checks use PrefsMetadata equality, which is identity unless that class overrides
     * equals.
     */
    protected List mds40;
    /**
     * Maps each unique metadata name to the wrapper that reads and writes that preference.
     */
    protected Map pref2conv;

    /**
     * Set only at the end of initSP, so the lists are built once per instance.
     */
    protected boolean initedSP;

    /**
     * Nothing is fetched here; preference wrappers are created on the first initSP call.
     */
    public AdminService40Converted(AdminServiceConvertor convertor, ServiceClient sc,
                                   com.ixretia.wasp.admin.AdminService ref,
                                   String serverURL) {
        this.convertor = convertor;
        this.scWASP40 = sc;
        this.refWASP40 = ref;
        this.serverURL = serverURL;

        this.initedSP = false;
    }

    public Convertor getConvertor() {
        return convertor;
    }

    public ServiceClient getServiceClient() {
        return scWASP40;
    }

    /**
     * Applies to scWASP40 only, not to calls made through refWASP40 unless they share that client.
     */
    public void setCredentials(Credentials[] credentials) {
        WaspSecurity.setCredentials(scWASP40, credentials);
    }

    public void setInitiatingProvider(String providerName) throws NoSuchProviderException {
        WaspSecurity.setInitiatingProvider(scWASP40, providerName);
    }

    /**
     * Adds the general preference first, then security, then transports; this order fixes the
     * order of getPrefsMetadata and which duplicate keeps the bare name. If a wrapper throws
     * partway, initedSP stays false and the next call starts again with a fresh list and map.
     */
    public void initSP() {
        if (!initedSP) {
            this.mds40 = new ArrayList();
            this.pref2conv = new HashMap();

            addPreference(new com.ixretia.wasp.admin.bc.preference.WASP40General(refWASP40));

            WASP40ServerPreference[] prefs = com.ixretia.wasp.admin.bc.preference.WASP40SecurityPreferences.getSecurityPreferences(refWASP40);
            for (int i = 0; i < prefs.length; i++) {
                addPreference(prefs[i]);
            }

            prefs = com.ixretia.wasp.admin.bc.preference.WASP40TransportPreferences.getTransports(refWASP40);
            for (int i = 0; i < prefs.length; i++) {
                addPreference(prefs[i]);
            }


            initedSP = true;
        }
    }

    /**
     * Renames a clashing name by appending a counter: with "http" and "http1" already present, a
     * third "http" tries "http", then "http1", then "http2" and stores it as "http2". The rename
     * is written into the wrapper's own metadata object, so callers see and must pass back the
     * suffixed name.
     */
    private void addPreference(WASP40ServerPreference pref) {
        PrefsMetadata md = pref.getWASP45PrefsMetada();
        String name = md.name;
        String tname = name;
        for (int id = 0; pref2conv.containsKey(tname); tname = name+(++id));
        md.name = tname;
        pref2conv.put(tname, pref);
        mds40.add(md);
    }

    //-----conversion------------------------------------------


    public PrefsMetadata[] getPrefsMetadata() throws AdminServiceException {
        // Builds on demand; the returned array is new but its elements are the stored metadata
        // objects, which is what getPreferences and setPreferences expect back.
        initSP();
        return (PrefsMetadata[])mds40.toArray(new PrefsMetadata[0]);
    }

    public Element getPreferences(PrefsMetadata prefs) throws AdminServiceException {
        initSP();
        // Rejects null or metadata not held in mds40 before the lookup by name, so the map is only
        // read with names that addPreference stored.
        if (prefs == null || !mds40.contains(prefs)) throw new AdminServiceException("unknown server preference "+(prefs == null ? "<null>" : prefs.name));
        WASP40ServerPreference sp = (WASP40ServerPreference)pref2conv.get(prefs.name);
        // The wrapper turns the older server's settings into the newer DOM form.
        return sp.getWASP45();
    }

    public String[] setPreferences(PrefsMetadata prefs, Element elem) throws AdminServiceException {
        initSP();
        if (prefs == null || !mds40.contains(prefs)) throw new AdminServiceException("unknown server preference "+(prefs == null ? "<null>" : prefs.name));
        WASP40ServerPreference sp = (WASP40ServerPreference)pref2conv.get(prefs.name);
        // Returns whatever string array the wrapper's setWASP45 produces for the given element.
        return sp.setWASP45(elem);
    }

    //-----conversion------------------------------------------

    //-----conversion-controls-----------------------------------------------------
    public boolean debugControl(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint, int controlOperation) throws AdminServiceException {
        // From here to polymorphismControl, calls go to refWASP40 with arguments and results
        // unchanged, except the two service-instance getters and getEndpointOperations.
        return refWASP40.debugControl(serviceEndpoint, controlOperation);
    }

    public ServiceEndpointThroughputLog dataThroughputControl(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint, int controlOperation) throws AdminServiceException {
        return refWASP40.dataThroughputControl(serviceEndpoint, controlOperation);
    }

    public ServiceEndpointPerformanceLog performanceControl(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint, int controlOperation) throws AdminServiceException {
        return refWASP40.performanceControl(serviceEndpoint, controlOperation);
    }

    public void setAuthorizationRequired(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint, boolean authorizationRequired) throws AdminServiceException {
        refWASP40.setAuthorizationRequired(serviceEndpoint, authorizationRequired);
    }

    public boolean isAuthorizationRequired(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint) throws AdminServiceException {
        return refWASP40.isAuthorizationRequired(serviceEndpoint);
    }

    public IdentityAssociationImpl[] getIdentityAssociations(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint) throws AdminServiceException {
        return refWASP40.getIdentityAssociations(serviceEndpoint);
    }

    public void addIdentityAssociation(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint, IdentityAssociationImpl identityAssociation) throws AdminServiceException {
        refWASP40.addIdentityAssociation(serviceEndpoint, identityAssociation);
    }

    public void removeIdentityAssociation(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint, IdentityAssociationImpl identityAssociation) throws AdminServiceException {
        refWASP40.removeIdentityAssociation(serviceEndpoint, identityAssociation);
    }

    public String getInitiatingSecurityProvider(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint) throws AdminServiceException {
        return refWASP40.getInitiatingSecurityProvider(serviceEndpoint);
    }

    public void setInitiatingSecurityProvider(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint, String providerName) throws AdminServiceException {
        refWASP40.setInitiatingSecurityProvider(serviceEndpoint, providerName);
    }

    public String[] getAcceptingSecurityProviders(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint) throws AdminServiceException {
        return refWASP40.getAcceptingSecurityProviders(serviceEndpoint);
    }

    public void setAcceptingSecurityProviders(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint, String[] providerNames) throws AdminServiceException {
        refWASP40.setAcceptingSecurityProviders(serviceEndpoint, providerNames);
    }

    public void addAcceptingSecurityProvider(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint, String providerName) throws AdminServiceException {
        refWASP40.addAcceptingSecurityProvider(serviceEndpoint, providerName);
    }

    public void addAcceptingSecurityProviders(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint, String[] providerNames) throws AdminServiceException {
        refWASP40.addAcceptingSecurityProviders(serviceEndpoint, providerNames);
    }

    public org.ixretia.wasp.admin.Version getServerVersion() {
        return refWASP40.getServerVersion();
    }

    public org.ixretia.wasp.admin.ServiceInstanceInfo[] getServiceInstances() throws AdminServiceException {
        // A null reply becomes an empty array; otherwise the state field of each returned object
        // is rewritten in place and the same array is returned.
        org.ixretia.wasp.admin.ServiceInstanceInfo[] instanceInfos = refWASP40.getServiceInstances();
        if (instanceInfos == null) {
            return new org.ixretia.wasp.admin.ServiceInstanceInfo[0];
        }

        //convert state to 4.5 equivalents
        for (int i = 0; i < instanceInfos.length; i++) {
            org.ixretia.wasp.admin.ServiceInstanceInfo instanceInfo = instanceInfos[i];
            // The stored int goes through ServiceState.from_int and then ServiceState.convert,
            // replacing the older state code with the newer one.
            instanceInfo.state = ServiceState.convert(ServiceState.from_int(instanceInfo.state));
        }

        return instanceInfos;
    }

    public org.ixretia.wasp.admin.ServiceInstanceInfo getServiceInstance(org.ixretia.wasp.admin.ServiceInstance serviceInstance) throws AdminServiceException {
        org.ixretia.wasp.admin.ServiceInstanceInfo instanceInfo = refWASP40.getServiceInstance(serviceInstance);
        // Unlike getServiceInstances, a null reply is passed on as null rather than replaced.
        if (instanceInfo == null) {
            return null;
        }

        //convert state to 4.5 equivalents
        instanceInfo.state = ServiceState.convert(ServiceState.from_int(instanceInfo.state));

        return instanceInfo;
    }

    public int serviceInstanceStateControl(org.ixretia.wasp.admin.ServiceInstance serviceInstance, int controlOperation) throws AdminServiceException {
        return refWASP40.serviceInstanceStateControl(serviceInstance, controlOperation);
    }

    public void enableServiceInstance(org.ixretia.wasp.admin.ServiceInstance serviceInstance) throws AdminServiceException {
        refWASP40.enableServiceInstance(serviceInstance);
    }

    public void disableServiceInstance(org.ixretia.wasp.admin.ServiceInstance serviceInstance) throws AdminServiceException {
        refWASP40.disableServiceInstance(serviceInstance);
    }

    public void startServiceInstance(org.ixretia.wasp.admin.ServiceInstance serviceInstance) throws AdminServiceException {
        refWASP40.startServiceInstance(serviceInstance);
    }

    public void stopServiceInstance(org.ixretia.wasp.admin.ServiceInstance serviceInstance) throws AdminServiceException {
        refWASP40.stopServiceInstance(serviceInstance);
    }

    public ServiceEndpointInfo[] getServiceInstanceEndpoints(ServiceInstance serviceInstance) throws AdminServiceException {
        return refWASP40.getServiceInstanceEndpoints(serviceInstance);
    }

    public String[] getEndpointOperations(String endpointPath) throws AdminServiceException {
        try {
            // A new reader is made on each call from the factory implementation named by class
            // string.
            WSDLReader reader =
                    WSDLFactory.newInstance("com.garnetor.wsdl.factory.WSDLFactoryImpl").newWSDLReader();
            // Adds a slash only when the path lacks one: base "b" with "svc/x" gives "b/svc/x",
            // and "/svc/x" gives the same; endpointPath must be non-null since startsWith is
            // called on it.
            Definition def = reader.readWSDL(null, serverURL + (endpointPath.startsWith("/")?"":"/") + endpointPath);

            // Only local parts are returned below, so operations with the same local name in
            // different namespaces appear as duplicates.
            QName[] operations = WsdlHelper.extractWsdlOperationsQNames(def, null);

            // No operations, or a null result, yields an empty array rather than null.
            if (operations == null || operations.length == 0) {
                return new String[0];
            }

            String[] retVal = new String[operations.length];
            for (int i = 0; i < operations.length; i++) {
                retVal[i] = operations[i].getLocalPart();
            }

            return retVal;
        }catch (WSDLException e) {
            // Only WSDL read errors are wrapped; runtime exceptions from the reader or helper
            // propagate as they are.
            throw new AdminServiceException("Cannot retrieve WSDL", e);
        }
    }

    public ServiceEndpointInfo[] getServiceInstancesEndpoints(ServiceInstance[] serviceInstances) throws AdminServiceException {
        return refWASP40.getServiceInstancesEndpoints(serviceInstances);
    }

    public org.ixretia.wasp.admin.ServiceEndpointInfo getServiceEndpoint(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint) throws AdminServiceException {
        return refWASP40.getServiceEndpoint(serviceEndpoint);
    }

    public InterceptorInfo[] interceptorControl(ServiceEndpoint serviceEndpoint, int controlOperation, InterceptorInfo interceptorInfo) throws AdminServiceException {
        return refWASP40.interceptorControl(serviceEndpoint, controlOperation, interceptorInfo);
    }

    public int messageSizeInterceptorControl(ServiceEndpoint serviceEndpoint, int controlOperation, int maxMessageLength) throws AdminServiceException {
        return refWASP40.messageSizeInterceptorControl(serviceEndpoint, controlOperation, maxMessageLength);
    }

    public IpFilterInfo ipFilterInterceptorControl(ServiceEndpoint serviceEndpoint, int controlOperation, boolean allowedByDefault, IpFilterRule[] ipFilterRules) throws AdminServiceException {
        return refWASP40.ipFilterInterceptorControl(serviceEndpoint, controlOperation, allowedByDefault, ipFilterRules);
    }


    public org.ixretia.wasp.admin.Package getPackage(org.ixretia.wasp.admin.ServiceInstance serviceInstance) throws AdminServiceException {
        return refWASP40.getPackage(serviceInstance);
    }

    public boolean polymorphismControl(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint, int controlOperation) throws AdminServiceException {
        return refWASP40.polymorphismControl(serviceEndpoint, controlOperation);
    }

    //-----conversion-controls-----------------------------------------------------

    //-----conversion-unsupported-----------------------------------------------------
    public Element getSecurityProviderPrefs(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint, String provider) throws AdminServiceException {
        // This and the following methods throw for any arguments, with the same message.
        throw new AdminServiceException("Operation not supported.");
    }

    public String[] setSecurityProviderPrefs(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint, String providerName, Element elem) throws AdminServiceException {
        throw new AdminServiceException("Operation not supported.");
    }

    public String getSecurityProviderPrefsIFace(String ifaceName) throws AdminServiceException {
        throw new AdminServiceException("Operation not supported.");
    }

    public String[] setEndpointPreferences(org.ixretia.wasp.mgmt.preferences.PrefsMetadata beanMetadata, Element beanDOM, org.ixretia.wasp.admin.ServiceEndpoint endpoint) throws AdminServiceException {
        throw new AdminServiceException("Operation not supported.");
    }

    public Element getEndpointPreferences(org.ixretia.wasp.mgmt.preferences.PrefsMetadata beanMetadata, org.ixretia.wasp.admin.ServiceEndpoint endpoint)  throws AdminServiceException {
        throw new AdminServiceException("Operation not supported.");
    }

    public org.ixretia.wasp.mgmt.preferences.PrefsMetadata[] getEndpointPrefsMetadata() throws AdminServiceException {
        throw new AdminServiceException("Operation not supported.");
    }

    //-----conversion-unsupported-----------------------------------------------------
}
