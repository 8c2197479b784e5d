/*
 * Implements the WaspSecurity service provider interface by mapping each call onto the client-side
 * or server-side Current security state, or onto the context data of a specific client stub or
 * service endpoint. For a null stub or endpoint context, calls act on the Current instance
 * directly. For a given stub, the provider name and credentials live in its context data under
 * "Stub.*" keys. For a given endpoint, calls go through the server Current with the endpoint
 * temporarily stored in its context map. The class also resolves per-provider configuration
 * through several layers, works out which security providers an endpoint accepts (locally or
 * through a remote Security Info service), switches authorization on or off by adding or removing
 * a mediator, and reports every permission check as a monitoring event.
 */
package com.ixretia.security;

import com.garnetor.debug.Category;
import com.garnetor.security.jaas.HttpCredential;
import com.garnetor.wasp.config.SecurityModuleConfig;
import com.garnetor.wasp.security.SecurityProvidersConfigs;
import com.garnetor.wasp.security.server.CurrentImpl;
import com.garnetor.wasp.server.config.ServiceBindingConfig;
import com.ixretia.security.server.AZServiceMediator;
import com.ixretia.wasp.bc.SysServices;
import com.ixretia.wasp.monitoring.events.LogEventAZFailed;
import com.ixretia.wasp.monitoring.events.LogEventAZSuccess;
import com.ixretia.wasp.webservice.ServiceEndpointImpl;

import java.io.UnsupportedEncodingException;
import java.security.AccessControlException;
import java.security.NoSuchProviderException;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.security.auth.Subject;

import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.garnetor.security.AuthResult;
import org.garnetor.security.Credentials;
import org.garnetor.security.PrincipalAuthenticator;
import org.garnetor.security.client.Current;
import org.garnetor.security.server.ReceivedCredentials;
import org.garnetor.security.spi.ClientSecurityProvider;
import org.garnetor.util.RuntimeWrappedException;
import org.garnetor.wasp.Context;
import org.garnetor.wasp.WaspSecurity;
import org.garnetor.wasp.security.kerberos.KerberosConfig;
import org.garnetor.wasp.server.ServiceMediator;
import org.garnetor.webservice.client.WebServiceLookupException;
import org.ixretia.monitoring.EventManager;
import org.ixretia.security.policy.UpdateablePolicy;
import org.ixretia.security.policy.WASPAccessController;
import org.ixretia.wasp.admin.SecurityInfoService;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.webservice.LookupException;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.webservice.ServiceEndpointContext;

/**
 * The implementation of the WaspSecurity class.
 */
public class WaspSecurityImpl extends WaspSecurity.SPI {
    private static final Category cat = Category.getCategory("com.ixretia.security.WaspSecurityImpl");

    private Map installedSecurity;

    public WaspSecurityImpl() {
        HashMap map = new HashMap(3);
        map.put("AUTHENTICATION_SUPPORTED", "true");
        map.put("AUTHORIZATION_SUPPORTED", "true");
        // The unmodifiable view means callers of getInstalledSecurityInfo cannot change these
        // flags. The local branch of getAnRequirementsForEndpoint and
        // getDefaultAcceptingSecurityProviders both read AUTHENTICATION_SUPPORTED from this map.
        installedSecurity = Collections.unmodifiableMap(map);
    }

    /**
     * @see WaspSecurity#getInstalledSecurityInfo()
     */
    public Map getInstalledSecurityInfo() {
        return installedSecurity;
    }

    /**
     * @see WaspSecurity#getDefaultPrincipalPermissions()
     */
    public PermissionCollection getDefaultPrincipalPermissions() {
        UpdateablePolicy policy = UpdateablePolicy.getUpdateablePolicy();
        // Asks the updateable policy for principal permissions with both the principal and the
        // second argument set to null. Which permissions that yields is decided by the policy.
        return policy.getPrincipalPermissions(null, null);
    }

    /**
     * @see WaspSecurity#getInitiatingProvider()
     */
    public String getInitiatingProvider(ServiceClient stubConf) {
        // Without a stub, the answer comes from the client Current. With a stub, it is whatever
        // setInitiatingProvider(ServiceClient, String) last stored in the stub's context data,
        // which may be null.
        if (stubConf == null) {
            Current current = Current.getInstance();
            return current.getCurrentProvider();
        } else {
            return (String) stubConf.getContext().getContextData().get("Stub.securityProvider");
        }
    }

    /**
     * @see WaspSecurity#getInitiatingProvider()
     */
    public String getInitiatingProvider(ServiceEndpointContext wsContext) {
        // Without an endpoint context, the server Current reports the provider. Otherwise
        // CurrentImpl derives it from the given context.
        if (wsContext == null) {
            org.garnetor.security.server.Current current = org.garnetor.security.server.Current.getInstance();
            return current.getCurrentInitiatingProvider();
        } else {
            return CurrentImpl.getInitiatingProvider(wsContext);
        }
    }

    /**
     * @see WaspSecurity#getAcceptingProviders()
     */
    public String[] getAcceptingProviders(ServiceEndpointContext wsContext) {
        String[] toRet;
        if (wsContext == null) {
            org.garnetor.security.server.Current current = org.garnetor.security.server.Current.getInstance();
            toRet = current.getCurrentAcceptingProviders();
        } else {
            toRet = CurrentImpl.getAcceptingProviders(wsContext);
        }
        // A null result from either source is replaced with STRAR_0.
        if (toRet == null) {
            return STRAR_0;
        } else {
            return toRet;
        }
    }


    /**
     * Fills HTTP basic-auth lookup properties from the client's current credentials. The argument
     * is returned untouched if it already names a basic user, and a null argument is replaced by a
     * new Properties object. The first non-null credential whose provider is "HttpBasic" and whose
     * subject holds an HttpCredential wins, and null name or password become "". For example,
     * credentials [Kerberos, HttpBasic(name "u", password null)] yield http.basicUserName="u" and
     * http.basicPassword="".
     */
    public Properties modifyLookupProperties(Properties lookupProperties) {
        if (lookupProperties != null) {
            if (lookupProperties.getProperty("http.basicUserName") != null) return lookupProperties;
        } else {
            lookupProperties = new Properties();
        }

        Current current = Current.getInstance();
        Credentials[] creds = current.getCredentials();
        if (creds != null && (creds.length != 0)) {
            String userName = null;
            String password = null;
            for (int i = 0; i < creds.length; i++) {
                if (creds[i] != null && creds[i].getProviderName().equals("HttpBasic")) {
                    Subject sub = creds[i].getSubject();
                    Set credSet = sub.getPrivateCredentials(HttpCredential.class);
                    if (credSet != null && (credSet.size() != 0)) {
                        HttpCredential cred = (HttpCredential) credSet.iterator().next();
                        userName = cred.getName();
                        if (userName == null) userName = "";
                        password = cred.getPassword();
                        if (password == null) password = "";
                        break;
                    }
                }
            }
            // userName stays null only when no matching HttpBasic credential was found, so in that
            // case no keys are added.
            if (userName != null) {
                lookupProperties.put("http.basicUserName", userName);
                lookupProperties.put("http.basicPassword", password);
            }
            return lookupProperties;
        } else {
            return lookupProperties;
        }
    }

    public Subject getInvokerSubject() {
        org.garnetor.security.server.Current current = org.garnetor.security.server.Current.getInstance();
        ReceivedCredentials creds = current.getReceivedCredentials();
        // Returns null when the server Current has no received credentials, for example when
        // nothing was authenticated for the call.
        if (creds == null) return null;
        else return creds.getSubject();
    }


    /**
     * @see WaspSecurity#setAuthorizationRequired()
     */

    public void setAuthorizationRequired(ServiceEndpointContext seContext, boolean authorizationRequired) throws NoSuchProviderException {
        // The endpoint from the context is cast to ServiceEndpointImpl because only that type
        // exposes the mutable mediator list changed below.
        ServiceEndpointImpl serviceEndpoint = (ServiceEndpointImpl) seContext.getServiceEndpoint();
        List mediators = serviceEndpoint.getMediators();

        ServiceMediator azMediator = AZServiceMediator.getSingleton();

        //Don't add service mediators if there are already there
        if (mediators.contains(azMediator) != authorizationRequired) {
            // This branch runs only when the current state differs from the requested one, so the
            // shared singleton is never added twice. For example, when required=true and the
            // mediator is already present, both sides are true and nothing changes.
            if (authorizationRequired) {
                mediators.add(azMediator);
            } else {
                mediators.remove(azMediator);
            }
        }

    }

    /**
     * @see WaspSecurity#isAuthorizationRequired()
     */

    public boolean isAuthorizationRequired(ServiceEndpointContext seContext) throws NoSuchProviderException {
        ServiceEndpointImpl serviceEndpoint = (ServiceEndpointImpl) seContext.getServiceEndpoint();

        List mediators = serviceEndpoint.getMediators();

        ServiceMediator azMediator = AZServiceMediator.getSingleton();

        // Authorization counts as required exactly when the singleton AZ mediator is in the
        // endpoint's mediator list, the same test setAuthorizationRequired uses.
        return mediators.contains(azMediator);
    }

    /**
     * @see WaspSecurity#setAcceptingProviders()
     */
    public void setAcceptingProviders(ServiceEndpointContext wsContext, String[] providerNames) throws NoSuchProviderException {
        if (wsContext == null) {
            org.garnetor.security.server.Current.getInstance().setCurrentAcceptingProviders(providerNames);
        } else {
            Map contextData = wsContext.getContextData();
            // The endpoint context is put under "WSCONTEXT_KEY" for the duration of the call so
            // the server Current receives it inside the map. The finally block restores any
            // earlier value, or removes the key, even if the call throws. The lock keeps other
            // code that synchronizes on the same map from seeing the temporary entry.
            synchronized (contextData) {
                Object oldWS = contextData.get("WSCONTEXT_KEY");
                try {
                    contextData.put("WSCONTEXT_KEY", wsContext);
                    org.garnetor.security.server.Current.getInstance().setCurrentAcceptingProviders(providerNames, contextData);
                } finally {
                    if (oldWS != null)
                        contextData.put("WSCONTEXT_KEY", oldWS);
                    else
                        contextData.remove("WSCONTEXT_KEY");
                }
            }
        }
    }

    /**
     * @see WaspSecurity#setInitiatingProvider()
     */
    public void setInitiatingProvider(ServiceEndpointContext wsContext, String providerName) throws NoSuchProviderException {
        if (wsContext == null) {
            Current.getInstance().setCurrentProvider(providerName);
        } else {
            Map contextData = wsContext.getContextData();
            // The same save, put and restore sequence on "WSCONTEXT_KEY" as in
            // setAcceptingProviders applies here. Note that the null-context branch above uses the
            // client Current, not the server one.
            synchronized (contextData) {
                Object oldWS = contextData.get("WSCONTEXT_KEY");
                try {
                    contextData.put("WSCONTEXT_KEY", wsContext);
                    org.garnetor.security.server.Current.getInstance().setCurrentInitiatingProvider(providerName, contextData);
                } finally {
                    if (oldWS != null)
                        contextData.put("WSCONTEXT_KEY", oldWS);
                    else
                        contextData.remove("WSCONTEXT_KEY");
                }
            }
        }
    }


    /**
     * @see WaspSecurity#setCredentials()
     */
    public void setCredentials(ServiceEndpointContext wsContext, Credentials[] creds) {
        org.garnetor.security.server.Current current = org.garnetor.security.server.Current.getInstance();
        // A null credentials array resets the credentials instead of setting them, both with and
        // without an endpoint context.
        if (wsContext == null) {
            if (creds == null) {
                current.resetCredentials();
            } else {
                current.setCredentials(creds);
            }
        } else {
            Map contextData = wsContext.getContextData();
            // The same save, put and restore sequence on "WSCONTEXT_KEY" as in
            // setAcceptingProviders, so the credential change is tied to this endpoint context.
            synchronized (contextData) {
                Object oldWS = contextData.get("WSCONTEXT_KEY");
                try {
                    contextData.put("WSCONTEXT_KEY", wsContext);
                    if (creds == null) {
                        current.resetCredentials(contextData);
                    } else {
                        current.setCredentials(creds, contextData);
                    }
                } finally {
                    if (oldWS != null)
                        contextData.put("WSCONTEXT_KEY", oldWS);
                    else
                        contextData.remove("WSCONTEXT_KEY");
                }
            }
        }
    }


    /**
     * @see WaspSecurity#acquireClientCredentials
     */
    public Credentials acquireClientCredentials(String userName, String password, String authenticationMechanism) throws NoSuchProviderException {
        // Authenticates with the client Current. A named mechanism selects that authenticator, and
        // null selects the default one.
        Current current = Current.getInstance();
        PrincipalAuthenticator auth;

        if (authenticationMechanism != null) {
            auth = current.getAuthenticator(authenticationMechanism);
        } else {
            auth = current.getAuthenticator();
        }

        try {
            // The password is passed as UTF-8 bytes. Every Java platform must support UTF-8, so
            // the catch below is reached only in theory.
            AuthResult result = auth.authenticate(userName, password.getBytes("UTF-8"));

            // A resultCode of 0 means success and returns the credentials. Any other code throws
            // the authenticator's errorReason if present, or otherwise a generic
            // RuntimeWrappedException.
            if (result.resultCode != 0) {
                if ((result.errorReason) != null) throw result.errorReason;
                else throw new RuntimeWrappedException("WaspSecurityImpl.acquireClientCredentials(): authentication failure.");
            } else {
                Credentials creds = result.creds;
                return creds;
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeWrappedException(e);
        }

    }

    /**
     * @see WaspSecurity#acquireServerCredentials
     */
    public Credentials acquireServerCredentials(String userName, String password, String authenticationMechanism) throws NoSuchProviderException {
        // Mirrors acquireClientCredentials, except that the authenticator comes from the server
        // Current.
        org.garnetor.security.server.Current current = org.garnetor.security.server.Current.getInstance();
        PrincipalAuthenticator auth;

        if (authenticationMechanism != null) {
            auth = current.getAuthenticator(authenticationMechanism);
        } else {
            auth = current.getAuthenticator();
        }

        try {
            AuthResult result = auth.authenticate(userName, password.getBytes("UTF-8"));

            if (result.resultCode != 0) {
                if ((result.errorReason) != null) throw result.errorReason;
                else throw new RuntimeWrappedException("WaspSecurityImpl.acquireServerCredentials(): authentication failed.");
            } else {
                Credentials creds = result.creds;
                return creds;
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeWrappedException(e);
        }
    }


    /**
     * @see WaspSecurity#getCredentials()
     */
    public Credentials[] getCredentials(ServiceClient stubConf) {
        if (stubConf == null) {
            Current current = Current.getInstance();
            Credentials[] creds = current.getCredentials();
            // An empty credentials array is reported as null, so callers test only for null. The
            // stub branch returns the stored value unchanged.
            if (creds == null || (creds.length == 0)) {
                return null;
            }
            return creds;
        } else {
            return (Credentials[]) stubConf.getContext().getContextData().get("Stub.credentials");
        }
    }


    /**
     * @see SPI#setCredentials()
     */
    public void setCredentials(ServiceClient stubConf, Credentials[] creds) {
        // Without a stub, null credentials reset the client Current. With a stub, the array is
        // stored as given, null included, and getCredentials(ServiceClient) returns it from there.
        if (stubConf == null) {
            Current current = Current.getInstance();
            if (creds == null) {
                current.resetCredentials();
            } else {
                current.setCredentials(creds);
            }
        } else {
            stubConf.getContext().getContextData().put("Stub.credentials", creds);
        }
    }

    /**
     * @see SPI#setInitiatingProvider()
     */
    public void setInitiatingProvider(ServiceClient stubConf, String providerName) throws NoSuchProviderException {
        if (stubConf == null) {
            Current current = Current.getInstance();
            current.setCurrentProvider(providerName);
        } else {
            // The stub path switches providers on the stub itself. The map built below, holding
            // the stub under "WebServiceStub", is passed to both providers so they know which stub
            // they act on.
            Map stubContext = stubConf.getContext().getContextData();
            String oldProvider = (String) stubContext.get("Stub.securityProvider");
            Map map = new HashMap(3);
            map.put("WebServiceStub", stubConf);
            Current current = Current.getInstance();

            ClientSecurityProvider p;

            if (providerName != null) {
                // The new provider is resolved before the old one is released. A null name means
                // no provider is activated and the stored name is cleared.
                p = current.getProvider(providerName);
            } else p = null;

            // The previous provider is unset before the new one is set, so the stub is never left
            // with both active. The same map instance is used for both calls.
            if (oldProvider != null) {
                ClientSecurityProvider oldp = current.getProvider(oldProvider);
                oldp.unsetCurrent(map);
            }

            if (p != null) p.setCurrent(map);
            // The name is recorded last. getInitiatingProvider(ServiceClient) reads it back, and
            // the next switch uses it to find the provider to unset.
            stubContext.put("Stub.securityProvider", providerName);
        }
    }

    /**
     * @see WaspSecurity#setProviderProperties
     */
    public void setProviderProperties(ServiceClient stubConf, Map properties) {
        // Both public overloads pass the context data map to the shared merge logic below.
        Map ctxData = stubConf.getContext().getContextData();
        setProviderProperties(ctxData, properties);
    }


    /**
     * @see WaspSecurity#setProviderProperties
     */
    public void setProviderProperties(ServiceEndpointContext wsContext, Map properties) {
        Map ctxData = wsContext.getContextData();
        setProviderProperties(ctxData, properties);
    }

    private void setProviderProperties(Map ctxData, Map properties) {
        // Plain properties are merged into a map under "SEC_PROVIDER_PROPERTIES" that is created
        // on first use. Keys from earlier calls remain unless they are overwritten.
        Map props = (Map) ctxData.get("SEC_PROVIDER_PROPERTIES");
        if (props == null) {
            props = new HashMap();
            ctxData.put("SEC_PROVIDER_PROPERTIES", props);
        }
        props.putAll(properties);

        // Only the two Kerberos keys lead to building a typed KerberosConfig. A call without them
        // just merges the plain properties.
        if
                (properties.containsKey("IXRETIA_KRB_PRIVATE_STATE")
                ||
                properties.containsKey("IXRETIA_KERBEROS_SERVICE_REALM")) {
            Configurable configurable = Configurator.newRuntimeConfigurable();
            KerberosConfig config = (KerberosConfig) configurable.narrow(KerberosConfig.class);
            try {

                String privateStr = (String) properties.get("IXRETIA_KRB_PRIVATE_STATE");
                String serviceRealm = (String) properties.get("IXRETIA_KERBEROS_SERVICE_REALM");

                // The comparison ignores case. Any value other than "true" or "false", such as
                // "yes", leaves the private state unchanged on the new configuration.
                if (privateStr != null && privateStr.equalsIgnoreCase("true")) {
                    config.setPrivateState(true);
                }
                if (privateStr != null && privateStr.equalsIgnoreCase("false")) {
                    config.setPrivateState(false);
                }

                if (serviceRealm != null) {
                    config.setServiceRealm(serviceRealm);
                }
                // The Kerberos configuration is stored under "LOCAL_PROVIDER_CONFIG", which the
                // provider-property lookups check first. If an exception occurs, it is propagated
                // and this entry is not written, but the plain properties above are already
                // merged.
                setProviderProperties(ctxData, "Kerberos", configurable);
            } catch (Exception e) {
                // Any failure while building or storing the Kerberos configuration surfaces as an
                // unchecked RuntimeWrappedException.
                throw new RuntimeWrappedException(e);
            }

        }
    }


    /**
     * This method sets provider properties
     */
    protected void setProviderProperties(ServiceEndpointContext wsContext, Configurable config, String providerName) throws NoSuchProviderException {
        // Delegates to the map-based setter, keying the configuration by providerName in the
        // endpoint's "LOCAL_PROVIDER_CONFIG" map.
        setProviderProperties(wsContext.getContextData(), providerName, config);
    }

    /**
     * This method sets provider properties
     */
    protected void setProviderProperties(ServiceClient stubConf, Configurable config, String providerName) throws NoSuchProviderException {
        // Same as the endpoint overload, but stores into the stub context's
        // "LOCAL_PROVIDER_CONFIG" map.
        setProviderProperties(stubConf.getContext().getContextData(), providerName, config);
    }

    private void setProviderProperties(Map ctxData, String providerName, Configurable config) {
        // The per-provider map is created on first use. put replaces any earlier configuration for
        // the same provider, so a second Kerberos update replaces the first one instead of merging
        // with it.
        Map props = (Map) ctxData.get("LOCAL_PROVIDER_CONFIG");
        if (props == null) {
            props = new HashMap();
            ctxData.put("LOCAL_PROVIDER_CONFIG", props);
        }
        props.put(providerName, config);
    }

    /**
     * This method reads properties suitable for given provider from the wsContext. The method first reads the value in the wsContext. If the value is not present, then it search the localconfig.
     */
    protected Configurable getProviderProperties(ServiceEndpointContext wsContext, String providerName) {
        Configurable ret = null;
        // Lookup order: the endpoint's "LOCAL_PROVIDER_CONFIG" entry first, then the global
        // "securityProviderPreferences" configuration for that provider.
        ret = getProviderProperties(wsContext.getContextData(), providerName);
        if (ret != null) return ret;
        return Configurator.getConfigurable("securityProviderPreferences", providerName);
    }


    /**
     * This method reads properties suitable for given provider from the current stubConf and from the current wsContext, if present. The method first reads the property map from
     * current stubConf context data. If the value is not present, then from the stubConf itself and as last from local configuration
     */
    protected Configurable getProviderProperties(ServiceClient stubConf, String providerName) {
        Configurable ret = null;

        // Lookup order: stub context data, then provider preferences in the stub's own
        // configurable, then the current endpoint context (which checks its own data and then
        // global preferences), and finally the global preferences. The first non-null result wins.
        ret = getProviderProperties(stubConf.getContext().getContextData(), providerName);
        if (ret != null) return ret;

        ret = getProviderProperties(stubConf.getConfigurable(), providerName);
        if (ret != null) return ret;

        // The endpoint context is present only when this stub call runs while a service endpoint
        // is being served. Otherwise that layer is skipped.
        ServiceEndpointContext endpointCtx = org.ixretia.wasp.webservice.Current.getServiceEndpointContext();
        if (endpointCtx != null) {
            ret = getProviderProperties(endpointCtx, providerName);
            if (ret != null) return ret;
        }

        ret = Configurator.getConfigurable("securityProviderPreferences", providerName);
        return ret;
    }

    private void debugProvidersProperties(Configurable config) {
    }

    /**
     * Finds the provider's preference entry in a configurable that narrows to
     * SecurityProvidersConfigs. Returns null for a null configurable, an empty preference list, or
     * no match.
     */
    private Configurable getProviderProperties(Configurable confs, String providerName) {

        if (confs == null) {
            return null;
        }

        SecurityProvidersConfigs providersConfigs = (SecurityProvidersConfigs) confs.narrow(SecurityProvidersConfigs.class);

        SecurityProvidersConfigs.ProviderConfigBase[] providersBases = null;

        providersBases = providersConfigs.getSecurityProviderPreferences();

        if (providersBases != null && providersBases.length > 0) {
            for (int i = 0; i < providersBases.length; i++) {
                String tmpName = null;
                // The local name is tried first and the plain name second. Exceptions from either
                // getter are swallowed so one broken entry does not stop the search.
                try {
                    tmpName = providersBases[i].getLocalName();
                } catch (Exception ignored) {
                }
                if (tmpName == null) {
                    try {
                        tmpName = providersBases[i].getName();
                    }
                    catch (Exception ignored) {
                    }
                }
                // The first entry whose resolved name equals providerName exactly (case-sensitive)
                // is returned. Later duplicates are never seen.
                if (tmpName != null && providerName.equals(tmpName)) {
                    Configurable ret = Configurator.getConfigurable(providersBases[i]);
                    debugProvidersProperties(ret);
                    return ret;
                }
            }
        }

        return null;

    }

    private Configurable getProviderProperties(Map ctxData, String providerName) {
        // Null context data or a missing "LOCAL_PROVIDER_CONFIG" map both mean no local override,
        // and the result is null.
        if (ctxData == null) return null;
        Map props = (Map) ctxData.get("LOCAL_PROVIDER_CONFIG");
        if (props == null) return null;
        return (Configurable) props.get(providerName);
    }


    /**
     * @see WaspSecurity#resetCredentials
     */
    public void resetCredentials() {
        // Only the client Current is reset. Endpoint credentials are reset through setCredentials
        // with null credentials.
        Current current = Current.getInstance();
        current.resetCredentials();
    }

    public String[] getAnRequirementsForEndpoint(String serverURL, String serviceEndpointPath) throws WebServiceLookupException {
        // Defaults to the POST binding (isGetTransportMethod false).
        return getAnRequirementsForEndpoint(serverURL, serviceEndpointPath, false);
    }
    

    public String[] getAnRequirementsForEndpoint(String serverURL, String serviceEndpointPath, boolean isGetTransportMethod) throws WebServiceLookupException {
        // A non-null server URL means asking the remote server's "Security Info" service, version
        // "4.6". A null URL answers from local configuration.
        if (serverURL != null) {
            Context.getInstance("org.garnetor.webservice.client.WebServiceLookup");

            SecurityInfoService service;
            try {
                service = (SecurityInfoService) SysServices.lookup(serverURL, "Security Info", "4.6");
            } catch (LookupException e) {
                throw new WebServiceLookupException("Unable to lookup security info service.", e);
            }

            try {
                // The lookup call itself goes out with no initiating provider, that is, without
                // client authentication.
                SysServices.setInitiatingProvider(service, null);
            }
            catch (NoSuchProviderException ignored) {
                //we can ignore this exception, because we set initiating provider to null only
            }

            ServiceEndpoint se = new ServiceEndpoint(serviceEndpointPath, null);

            // 4 selects the GET transport method, 2 the POST one
            se.transportMethod = isGetTransportMethod ? 4 : 2;
            return service.getAcceptingSPForEndpoint(se);
        } else {
            Object anSupported = getInstalledSecurityInfo().get("AUTHENTICATION_SUPPORTED");
            if (anSupported != null && anSupported.equals("true")) {
                // A null endpoint path skips the binding lookup and falls back to the main
                // security preferences.
                if (serviceEndpointPath == null) return getDefaultAcceptingSecurityProviders();
                Configurator configurator = (Configurator) Context.getInstance("org.garnetor.config.Configurator");
                Configurable configurable;
                // GET and POST endpoints have separate binding configurations, "GetServiceBinding"
                // and "ServiceBinding", keyed by the endpoint path.
                if (isGetTransportMethod == true) {
                    configurable = Configurator.getConfigurable("GetServiceBinding", serviceEndpointPath);
                } else {
                    configurable = Configurator.getConfigurable("ServiceBinding", serviceEndpointPath);
                }

                if (configurable != null) {
                    ServiceBindingConfig serviceBindingConfig = (ServiceBindingConfig) configurable.narrow(ServiceBindingConfig.class);
                    if (serviceBindingConfig == null) return getDefaultAcceptingSecurityProviders();
                    String[] toRet = serviceBindingConfig.getAcceptingSecurityProviders();
                    // A missing or empty provider list on the binding means the endpoint inherits
                    // the default providers.
                    if (toRet == null || (toRet.length == 0)) {
                        return getDefaultAcceptingSecurityProviders();
                    } else {
                        // A single "no" entry explicitly disables authentication and becomes
                        // STRAR_0. For example, ["no"] yields STRAR_0, while ["no","HttpBasic"] is
                        // returned unchanged.
                        if (toRet.length == 1 && toRet[0].equals("no")) {
                            toRet = STRAR_0;
                        }
                        return toRet;
                    }
                } else {
                    return getDefaultAcceptingSecurityProviders();
                }
            } else {
                return STRAR_0;
            }
        }
    }

    private String[] getDefaultAcceptingSecurityProviders() {
        Object anSupported = getInstalledSecurityInfo().get("AUTHENTICATION_SUPPORTED");
        if (anSupported != null && anSupported.equals("true")) {
            Configurator configurator = (Configurator) Context.getInstance("org.garnetor.config.Configurator");
            // Default accepting providers come from the "main" entry of "securityPreferences". A
            // missing entry or a null provider list yields STRAR_0.
            Configurable conf = Configurator.getConfigurable("securityPreferences", "main");
            if (conf == null) return STRAR_0;
            SecurityModuleConfig secConf = (SecurityModuleConfig) conf.narrow(SecurityModuleConfig.class);
            String[] result = secConf.getAcceptingSecurityProviders();

            if (result == null) {
                result = STRAR_0;
            }
            return result;
        } else {
            return STRAR_0;
        }
    }

    /**
     * Delegates the decision to WASPAccessController and records the outcome. A granted permission
     * fires a success event with the permission text, and a denial fires a failure event with the
     * exception message before the same exception is rethrown.
     */
    public void checkPermission(Permission perm) throws AccessControlException {
        try {
            WASPAccessController.checkPermission(perm);
            EventManager.fireEvent(new LogEventAZSuccess(getFirstPrincipalName(), perm.toString()));

        } catch (AccessControlException e) {
            EventManager.fireEvent(new LogEventAZFailed(getFirstPrincipalName(), e.getMessage()));
            throw e;
        }
    }

    /**
     * Returns the name of the first principal in the received subject's iteration order, or null
     * when there are no received credentials or the subject has no principals.
     */
    private static String getFirstPrincipalName() {
        org.garnetor.security.server.Current cur = org.garnetor.security.server.Current.getInstance();
        Subject subj = null;
        String principalName = null;
        ReceivedCredentials creds = cur.getReceivedCredentials();
        if (creds != null) {
            subj = creds.getSubject();
            Set set = subj.getPrincipals();
            Principal principal = set.isEmpty() ? null : (Principal) set.iterator().next();
            if (principal != null) {
                principalName = principal.getName();
            }
        }
        return principalName;
    }

    protected Class getProviderPropertiesIface(String providerName) throws NoSuchProviderException {
        // Looks up the provider on the client Current by name and returns the interface type that
        // provider declares for its properties.
        return Current.getInstance().getProvider(providerName).getPropertiesIface();
    }


}
