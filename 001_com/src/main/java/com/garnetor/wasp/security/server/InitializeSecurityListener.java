/*
 * Sets up security for a web service endpoint when it is published, using the endpoint's binding
 * configuration or, if there is none, the global "securityPreferences"/"main" settings. onPublish
 * first tries configureSecurity, which looks up a ServiceBinding or GetServiceBinding entry for
 * the endpoint path and applies the initiating and accepting providers, server credentials, the
 * authorization flag and per-provider properties. Only when no binding entry exists does
 * defaultConfig run. Settings already in the endpoint context are kept in most steps.
 * Configuration classes are loaded lazily through loadClass and cached in static fields that every
 * method shares.
 */
package com.garnetor.wasp.security.server;

import com.garnetor.debug.Category;
import com.garnetor.wasp.config.SecurityModuleConfig;
import com.garnetor.wasp.security.SecurityProvidersConfigs;
import com.garnetor.wasp.server.config.ServiceBindingConfig;

import java.security.NoSuchProviderException;

import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.garnetor.wasp.Context;
import org.garnetor.wasp.WaspSecurity;
import org.ixretia.wasp.webservice.PublishException;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.ixretia.wasp.webservice.ServiceEndpointContext;
import org.ixretia.wasp.webservice.ServiceEndpointListener;

public class InitializeSecurityListener implements ServiceEndpointListener {

    /**
     * Value that a provider setting uses to turn off both its own provider and the fallback to the
     * global default.
     */
    private static final String NO_DEFAULT = "no";

    private static final Category log = Category.getCategory("com.garnetor.wasp.security.server.InitializeSecurityListener");


    public void onUnpublish(ServiceEndpoint endpoint) throws PublishException {
    }

    public void onPublish(ServiceEndpoint endpoint) throws PublishException {
        // configureSecurity returns true whenever a binding entry exists, even if it sets nothing,
        // so the global defaults are applied only to endpoints without a binding entry.
        if (configureSecurity(endpoint)) return;
        defaultConfig(endpoint);
    }

    private boolean configureSecurity(ServiceEndpoint endpoint) {
        ServiceEndpointContext wsC = endpoint.getContext();
        String uri = endpoint.getPath();

        Configurator configurator = (Configurator) Context.getInstance("org.garnetor.config.Configurator");
        Configurable conf = null;

        switch (endpoint.getServiceType()) {
            // Case 0 has no break and falls through to case 1, so both look up "ServiceBinding".
            // Any other type tries "ServiceBinding" first and then "GetServiceBinding".
            case 0: {
            }
            case 1: {
                conf = configurator.getConfigurable("ServiceBinding", uri);
                break;
            }
            case 2: {
                conf = configurator.getConfigurable("GetServiceBinding", uri);
                break;
            }
            default: {
                conf = configurator.getConfigurable("ServiceBinding", uri);
                if (conf == null) conf = configurator.getConfigurable("GetServiceBinding", uri);
            }
        }


        if (conf == null) {
            return false;
        }


        ServiceBindingConfig siCfg = (ServiceBindingConfig) conf.narrow((serviceBindingConfigClass == null)
                ? (serviceBindingConfigClass = loadClass("com.garnetor.wasp.server.config.ServiceBindingConfig"))
                : (serviceBindingConfigClass));

        // An initiating provider already in the endpoint context is kept, and the binding's value
        // is read only when none is set.
        String initSecProvider = WaspSecurity.getInitiatingProvider(wsC);


        // Three outcomes: null falls back to the global default; an empty string or "no" leaves no
        // provider and skips the default; any other name is set, and an unknown name aborts
        // publishing with a RuntimeException.
        if (initSecProvider == null) {
            initSecProvider = siCfg.getInitiatingSecurityProvider();

            if (initSecProvider != null) {
                if ((initSecProvider.length() > 0) && !initSecProvider.equals(NO_DEFAULT)) {
                    try {
                        WaspSecurity.setInitiatingProvider(wsC, initSecProvider);
                    } catch (NoSuchProviderException e) {
                        throw new RuntimeException("security provider " + initSecProvider + " not found");
                    }
                }
            } else {
                defaultInitiatingConfig(wsC);
            }
        }

        String[] providers = WaspSecurity.getAcceptingProviders(wsC);
        providers = siCfg.getAcceptingSecurityProviders();



        if (providers.length != 0) {
            // With two or more entries the list is always applied. A single entry is applied only
            // if it is non-null, non-empty and not "no", so ["no"] disables accepting providers
            // without using the default. An empty array uses the global default.
            if ((providers.length != 1) || ((providers[0] != null) && (providers[0].length() != 0) && !(providers[0].equals(NO_DEFAULT)))) {
                try {
                    WaspSecurity.setAcceptingProviders(wsC, providers);
                } catch (NoSuchProviderException e) {
                    throw new RuntimeException("security provider not found " + ((e.getMessage() != null) ? e.getMessage() : ""));
                }
            }
        } else {
            defaultAcceptingConfig(wsC);
        }



        ServiceBindingConfig.IdentityAssociation[] iasocs = siCfg.getIdentityAssociations();


        // Every association with both a provider name and an identity name whose credentials are
        // acquired takes a slot in the credentials array. The password bytes are decoded as UTF-8.
        if (iasocs != null) {
            int numCreds = 0;
            // The array starts with one slot and doubles when full. For three accepted credentials
            // it grows 1 to 2 to 4, and the shrink below cuts it to 3 before it is handed to the
            // context.
            org.garnetor.security.Credentials[] toSet = new org.garnetor.security.Credentials[1];
            for (int i = 0; i < iasocs.length; i++) {

                String providerName = iasocs[i].getProviderName();
                String name = iasocs[i].getIdentityName();
                byte[] password = iasocs[i].getPassword();
                // Entries without a provider or identity name are logged and skipped rather than
                // failing the publish.
                if ((providerName != null) && (name != null)) {
                    org.garnetor.security.Credentials creds = null;
                    try {
                        // A null password makes the String constructor throw, which the handler
                        // below catches, so that association is logged and skipped like any failed
                        // login.
                        creds = WaspSecurity.acquireServerCredentials(name, new String(password, "UTF-8"), providerName);
                    } catch (Exception e) {
                        log.error("Unable to associate identity with a web service - authentication failure, endpoint " + endpoint.getPath()
                                + " ,providerName: " + iasocs[i].getProviderName(), e);
                        continue;
                    }


                    if (toSet.length == numCreds) { // grow array
                        org.garnetor.security.Credentials[] newSet = new org.garnetor.security.Credentials[numCreds * 2];
                        System.arraycopy(toSet, 0, newSet, 0, numCreds);
                        toSet = newSet;
                    }
                    toSet[numCreds] = creds;
                    ++numCreds;


                } else {
                    log.error("Unable to associate identity with a web service endpoint- required parameters are missing, " + "endpoint path: "
                            + endpoint.getPath() + " ,providerName: " + iasocs[i].getProviderName());
                }
            }


            // setCredentials is called only when at least one credential was acquired, so an
            // all-failing list leaves the context's credentials untouched.
            if (numCreds > 0) {
                if (toSet.length != numCreds) { // shrink array
                    org.garnetor.security.Credentials[] newSet = new org.garnetor.security.Credentials[numCreds];
                    System.arraycopy(toSet, 0, newSet, 0, numCreds);
                    toSet = newSet;
                }

                WaspSecurity.setCredentials(wsC, toSet);
            }
        }


        // Any failure reading the flag is treated as "authorization not required".
        boolean mediatorRequired;
        try {
            mediatorRequired = siCfg.isAuthorizationRequired();
        } catch (Exception e) {
            mediatorRequired = false;
        }


        try {
            WaspSecurity.setAuthorizationRequired(wsC, mediatorRequired);
        } catch (NoSuchProviderException e) {
            log.error("Unable to set authorization required for endpoint path: " + endpoint.getPath(), e);
        }



        // The same binding entry is read a second time, through a different configuration view, to
        // get the per-provider preference settings.
        SecurityProvidersConfigs providersConfigs
                = (SecurityProvidersConfigs) conf.narrow((securityProvidersConfigsClass == null)
                ? (securityProvidersConfigsClass = loadClass("com.garnetor.wasp.security.SecurityProvidersConfigs"))
                : (securityProvidersConfigsClass));

        SecurityProvidersConfigs.ProviderConfigBase[] providersBases = null;

        // If the preferences cannot be read, the provider-property step is skipped silently.
        try {
            providersBases = providersConfigs.getSecurityProviderPreferences();
        } catch (Exception e) {
        }


        if ((providersBases != null) && (providersBases.length > 0)) {
            // A preference whose local name cannot be read is skipped. An unknown provider name is
            // ignored, so one bad entry does not stop the rest.
            for (int i = 0; i < providersBases.length; i++) {

                String providerName = null;

                try {
                    providerName = providersBases[i].getLocalName();
                } catch (Exception e) {
                    continue;
                }

                Configurable providerConfigurable = Configurator.getConfigurable(providersBases[i]);

                try {
                    WaspSecurity.setProviderProperties(wsC, providerConfigurable, providerName);
                } catch (NoSuchProviderException ex) {
                }
            }
        }


        return true;


    }


    /**
     * Fallback used when the binding gives no initiating provider. If no global
     * "securityPreferences" entry exists, nothing is set.
     */
    private void defaultInitiatingConfig(ServiceEndpointContext endpointContext) {

        Configurator configurator
                = (Configurator) Context.getInstance("org.garnetor.config.Configurator");

        Configurable c = configurator.getConfigurable
                ("securityPreferences", "main");


        if (c == null) {
            return;
        }

        SecurityModuleConfig config = (SecurityModuleConfig) c.narrow((securityModuleConfigClass == null)
                ? (securityModuleConfigClass = loadClass("com.garnetor.wasp.config.SecurityModuleConfig"))
                : (securityModuleConfigClass));


        String initSecProvider = null;
        try {
            initSecProvider = config.getInitiatingSecurityProvider();
            // Unlike the binding path, any non-null global value is passed to the context here.
            if (initSecProvider != null) WaspSecurity.setInitiatingProvider(endpointContext, initSecProvider);
        } catch (NoSuchProviderException e) {
            throw new RuntimeException("security provider " + initSecProvider + " not found");
        }
    }

    /**
     * Fallback for a binding whose accepting list is empty. The global list is applied only if it
     * has a first entry that is non-null and not "no".
     */
    private void defaultAcceptingConfig(ServiceEndpointContext endpointContext) {

        Configurator configurator
                = (Configurator) Context.getInstance("org.garnetor.config.Configurator");

        Configurable c = configurator.getConfigurable("securityPreferences", "main");

        if (c == null) {
            return;
        }

        SecurityModuleConfig config = (SecurityModuleConfig) c.narrow((securityModuleConfigClass == null)
                ? (securityModuleConfigClass = loadClass("com.garnetor.wasp.config.SecurityModuleConfig"))
                : (securityModuleConfigClass));

        try {
            String[] providers = config.getAcceptingSecurityProviders();
            if (providers != null && providers.length > 0 && providers[0] != null && !providers[0].equals(NO_DEFAULT)) {
                WaspSecurity.setAcceptingProviders(endpointContext, providers);
            }
        } catch (NoSuchProviderException e) {
            throw new RuntimeException("security provider not found " + ((e.getMessage() != null) ? e.getMessage() : ""));
        }
    }

    /**
     * Applies global defaults to an endpoint with no binding entry, without replacing providers
     * the endpoint context already holds.
     */
    private void defaultConfig(ServiceEndpoint endpoint) {

        Configurator configurator = (Configurator) Context.getInstance("org.garnetor.config.Configurator");

        Configurable c = configurator.getConfigurable("securityPreferences", "main");


        if (c == null) {
            return;
        }


        SecurityModuleConfig config = (SecurityModuleConfig) c.narrow((securityModuleConfigClass == null)
                ? (securityModuleConfigClass = loadClass("com.garnetor.wasp.config.SecurityModuleConfig"))
                : (securityModuleConfigClass));


        String iniProvider = WaspSecurity.getInitiatingProvider(endpoint.getContext());

        if (iniProvider == null) {
            try {
                iniProvider = config.getInitiatingSecurityProvider();
                if (iniProvider != null && !iniProvider.equals(NO_DEFAULT)) {
                    WaspSecurity.setInitiatingProvider(endpoint.getContext(), iniProvider);
                }
            } catch (NoSuchProviderException e) {
                throw new RuntimeException("security provider " + iniProvider + " not found");
            }
        }

        String[] providers = WaspSecurity.getAcceptingProviders(endpoint.getContext());


        // A null accepting list from the context ends the method. Only an empty array leads to the
        // global list being consulted.
        if (providers == null) return;

        if (providers.length <= 0) {
            try {
                providers = config.getAcceptingSecurityProviders();

                // A global list that is empty, or whose first entry is null, empty or "no", leaves
                // the endpoint with no accepting providers.
                if (providers.length == 0 || (providers[0] == null) || (providers[0].length() == 0) || (providers[0].equals(NO_DEFAULT))) return;


                WaspSecurity.setAcceptingProviders(endpoint.getContext(), providers);
            } catch (NoSuchProviderException e) {
                throw new RuntimeException("security provider not found " + ((e.getMessage() != null) ? e.getMessage() : ""));
            }
        }
    }


    /**
     * Turns a missing class into NoClassDefFoundError. That is an Error, so the catch (Exception)
     * blocks in callers do not stop it.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Lazily filled caches for loadClass results. Each is set on first use by the conditional
     * expressions at the narrow calls.
     */
    static Class serviceBindingConfigClass;
    static Class securityProvidersConfigsClass;
    static Class securityModuleConfigClass;

}
