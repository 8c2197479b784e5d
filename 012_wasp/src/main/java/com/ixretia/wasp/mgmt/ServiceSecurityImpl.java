/*
 * Manages per-endpoint security settings: the accepting and initiating security providers, the
 * authorization-required flag and the identity associations that supply server credentials. Most
 * public methods first pick the endpoint's stored ServiceBindingConfig by its transportMethod and
 * look up the running endpoint with getRTServiceEndpoint. They then write the change to the config
 * and pass it to a private activate method, which resolves defaults and applies the result to the
 * endpoint's ServiceEndpointContext through WaspSecurity. Accepting-provider lists go through
 * checkAcceptingProviders before they are stored, so a rejected combination changes neither the
 * config nor the runtime. getInstance creates one shared instance on first use, and the preference
 * methods hand their calls to ServerPreferencesImpl.
 */
package com.ixretia.wasp.mgmt;

import com.garnetor.debug.Category;
import com.garnetor.wasp.config.SecurityModuleConfig;
import com.garnetor.wasp.server.config.ServiceBindingConfig;
import com.garnetor.wasp.server.config.ServiceBindingConfig.IdentityAssociation;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchProviderException;
import java.util.HashMap;

import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.garnetor.security.Credentials;
import org.garnetor.wasp.Context;
import org.garnetor.wasp.WaspSecurity;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.IdentityAssociationImpl;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.mgmt.ServiceSecurity;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.ixretia.wasp.webservice.ServiceEndpointContext;
import org.w3c.dom.Element;

public class ServiceSecurityImpl extends MgmtService
         implements ServiceSecurity {

    /**
     * Logs provider-lookup failures. They are then rethrown as AdminServiceException, except in
     * getCredentials, where logging is the only handling.
     */
    private static final Category cat = Category.getCategory("com.ixretia.wasp.admin.security.ServiceSecurityImpl");

    /**
     * Hashmap contains names of all providers built into the WASP.
     * If value of a provider is true then all combinations with another
     * providers are allowed, if false the provider can't be combined
     * with another provider whose value is false.
     */
    private static final HashMap WASP_SEC_PROVIDERS = new HashMap(11);

    /**
     * Created on first call to getInstance and only read or written while holding the lock taken
     * there.
     */
    private static ServiceSecurityImpl instance;

    static {
        // Only SSL is marked combinable. HttpBasic, HttpDigest, SPKM and the "no" placeholder are
        // each non-combinable, so an accepted list may hold at most one of them. Names not in the
        // map are not restricted by checkAcceptingProviders.
        WASP_SEC_PROVIDERS.put("HttpBasic", Boolean.FALSE);
        WASP_SEC_PROVIDERS.put("HttpDigest", Boolean.FALSE);
        WASP_SEC_PROVIDERS.put("SPKM", Boolean.FALSE);
        WASP_SEC_PROVIDERS.put("SSL", Boolean.TRUE);
        WASP_SEC_PROVIDERS.put("no", Boolean.FALSE);
    }

    /**
     * The lock is this class's Class object, loaded once through loadClass and cached in
     * serviceSecurityImplClass. The null check and the creation both happen inside the lock, so
     * concurrent first callers still end up with a single instance.
     */
    public static ServiceSecurityImpl getInstance() {
        synchronized (serviceSecurityImplClass != null ? serviceSecurityImplClass : (serviceSecurityImplClass = loadClass("com.ixretia.wasp.mgmt.ServiceSecurityImpl"))) {
            if (instance == null) {
                instance = new ServiceSecurityImpl();
            }

            return instance;
        }
    }

    /**
     * getAcceptingSecurityProviders returns this when the only name is "no". Callers can then tell
     * "explicitly none" (an empty array) from "nothing configured" (null).
     */
    private static final String [] EMPTY_STRINGS = new String[0];

    /**
     * Check if array of provider names is a valid combination of
     * accepting security providers.
     *
     * @param prNames String array of provider names.
     * @exception AdminServiceException Throws if combination of
     *            accepting security providers is not allowed by
     *            admin service.
     */
    private void checkAcceptingProviders(String[] prNames)
            throws AdminServiceException {
        // A list of zero or one name cannot form a disallowed combination, so it passes without
        // lookup.
        if (prNames == null || prNames.length == 0) {
            return;
        } else if (prNames.length == 1) {
            return;
        } else {
            // canCombine turns false at the first non-combinable name, and a second such name
            // throws. For example, {"SSL","HttpBasic"} passes because SSL maps to TRUE, while
            // {"HttpBasic","SPKM"} throws at SPKM. {"HttpBasic","HttpBasic"} also throws, because
            // duplicates count twice. Unknown names give null from the map and are skipped.
            boolean canCombine = true;
            for (int i = 0; i < prNames.length; i++) {
                Object obj = WASP_SEC_PROVIDERS.get(prNames[i]);
                if (obj != null && !((Boolean) obj).booleanValue()) {
                    if (!canCombine) {
                        throw new AdminServiceException("Disallowed " +
                                "combination of accepting security providers!");
                    } else {
                        canCombine = false;
                    }
                }
            }
            return;
        }
    }

    /**
     * Resolves the provider list and installs it on the running endpoint's context; the stored
     * config is not touched here. A null or empty argument falls back to the accepting providers
     * of the "securityPreferences"/"main" configurable. In both branches, a list whose first
     * element is "no" becomes null, so {"no","SSL"} is applied as null, and so is an empty default
     * list.
     */
    void activateAcceptingProviders(ServiceEndpoint serviceEndpoint,
                                    String[] newProviderNames)
            throws AdminServiceException {

        try {
            if (newProviderNames == null || newProviderNames.length == 0) {
                Configurator configurator = (Configurator)Context.getInstance("org.garnetor.config.Configurator");

                // Read defaults from the security configuration
                Configurable conf = Configurator.getConfigurable("securityPreferences", "main");
                // narrow views the configurable as SecurityModuleConfig. Its Class argument is
                // loaded on first use and then reused from securityModuleConfigClass.
                SecurityModuleConfig secConf = (SecurityModuleConfig) conf.narrow(securityModuleConfigClass != null ? securityModuleConfigClass : (securityModuleConfigClass = loadClass("com.garnetor.wasp.config.SecurityModuleConfig")));
                // If there are no accepting security providers set
                newProviderNames = secConf.getAcceptingSecurityProviders();
                if (newProviderNames != null && (newProviderNames.length == 0 || newProviderNames[0].equals("no"))) {
                    newProviderNames = null;
                }
            } else {
                // Only the first element is inspected; in this branch the array is known to be
                // non-empty.
                if (newProviderNames[0].equals("no")) {
                    newProviderNames = null;
                }

            }

            // Get ServiceEndpointContext
            ServiceEndpointContext serviceEndpointContext = null;
            // Without a running endpoint the method throws before WaspSecurity is called, so
            // nothing is applied.
            org.ixretia.wasp.webservice.ServiceEndpoint endpoint = getRTServiceEndpoint(serviceEndpoint);

            if (endpoint != null) {
                serviceEndpointContext = endpoint.getContext();
            } else {
                throw new AdminServiceException("Unable to find service endpoint " +
                        serviceEndpoint);
            }

            // Try to set Accepting Provider names
            WaspSecurity.setAcceptingProviders(serviceEndpointContext, newProviderNames);
        } catch (NoSuchProviderException e) {
            // Joins the names that were being applied with commas, e.g. {"SSL","SPKM"} gives "SSL,
            // SPKM". The same text goes into the log entry and the wrapped exception.
            StringBuffer provs = new StringBuffer();
            if (newProviderNames.length > 0) {
                provs.append(newProviderNames[0]);
            }
            for (int i = 1; i < newProviderNames.length; i++) {
                provs.append(", ").append(newProviderNames[i]);
            }
            cat.error("No such provider, one of '" + provs + "' is not available",
                    e);
            throw new AdminServiceException("No such provider, one of '" +
                    provs + "' is not available", e);
        }
    }

    /**
     * Follows the same steps as activateAcceptingProviders for the single initiating provider.
     * Null means read the default from the "securityPreferences"/"main" configurable, and "no",
     * whether passed in or read as the default, is applied as null.
     */
    private void activateInitiatingProvider(ServiceEndpoint serviceEndpoint,
            String providerName)
            throws AdminServiceException {
        try {
            if (providerName == null) {
                Configurator configurator = (Configurator)Context.getInstance("org.garnetor.config.Configurator");

                // Read defaults from the security configuration
                Configurable conf = Configurator.getConfigurable("securityPreferences", "main");
                SecurityModuleConfig secConf = (SecurityModuleConfig) conf.narrow(securityModuleConfigClass != null ? securityModuleConfigClass : (securityModuleConfigClass = loadClass("com.garnetor.wasp.config.SecurityModuleConfig")));
                // If there are no initiation security provider set
                providerName = secConf.getInitiatingSecurityProvider();
                if (providerName != null && providerName.equals("no")) {
                    providerName = null;
                }
            } else if (providerName.equals("no")) {
                providerName = null;
            }

            // Get ServiceEndpointContext
            ServiceEndpointContext serviceEndpointContext = null;
            org.ixretia.wasp.webservice.ServiceEndpoint endpoint = getRTServiceEndpoint(serviceEndpoint);

            if (endpoint != null) {
                serviceEndpointContext = endpoint.getContext();
            } else {
                throw new AdminServiceException("Unable to find service endpoint " +
                        serviceEndpoint);
            }

            // Try to set Initiating Provider name
            WaspSecurity.setInitiatingProvider(serviceEndpointContext, providerName);
        } catch (NoSuchProviderException e) {
            // The name reported is the resolved one, so it may come from the configured default
            // rather than from the caller.
            cat.error("No such provider'" + providerName + "'", e);
            throw new AdminServiceException("No such provider'" + providerName + "'",
                    e);
        }
    }

    /**
     * Converts the associations to server credentials and fails with AdminServiceException if any
     * slot is empty. The running endpoint is touched only after that check, so a failed conversion
     * leaves the runtime credentials as they were.
     */
    private void activateIdentityAssociations(ServiceEndpoint serviceEndpoint,
            IdentityAssociation[] iassocs)
            throws AdminServiceException {
        // Null when iassocs is null; otherwise there is one slot per association, and a slot stays
        // null when its credentials could not be acquired.
        Credentials[] toSet = getCredentials(iassocs);

        if (toSet != null) {
            for (int i = 0; i < toSet.length; i++) {
                // The first null slot is reported with the provider name at the same index.
                // getCredentials stops at its first failure, so that index is the association that
                // failed.
                if (toSet[i] == null) {
                    throw new AdminServiceException("There is no authentication provider named " +
                            iassocs[i].getProviderName());
                }
            }
        }

        ServiceEndpointContext serviceEndpointContext = null;
        org.ixretia.wasp.webservice.ServiceEndpoint endpoint = getRTServiceEndpoint(serviceEndpoint);

        if (endpoint != null) {
            serviceEndpointContext = endpoint.getContext();
        } else {
            throw new AdminServiceException("Unable to find service endpoint " +
                    serviceEndpoint);
        }

        // resetCredentials is called without the endpoint context, before the new set is
        // installed. A null or empty list, e.g. after the last association is removed, therefore
        // ends with credentials reset and none set.
        WaspSecurity.resetCredentials();

        if (toSet != null && toSet.length > 0) {
            WaspSecurity.setCredentials(serviceEndpointContext, toSet);
        }
    }

    /**
     * Acquires server credentials for each association in order, decoding the stored password
     * bytes as UTF-8. An unknown provider is logged and ends the loop, so that slot and every
     * later one stay null. For example, three associations where the second fails give {c0, null,
     * null}. An UnsupportedEncodingException is rethrown as an unchecked RuntimeException.
     */
    private Credentials[] getCredentials(IdentityAssociation[] iassocs) {
        if (iassocs == null) {
            return null;
        }

        Credentials[] result = new Credentials[iassocs.length];

        // Declared outside the loop so the catch block can name the provider that failed.
        String providerName = null;

        try {
            for (int i = 0; i < iassocs.length; i++) {
                IdentityAssociation iassoc = iassocs[i];
                Credentials cred;
                providerName = iassoc.getProviderName();

                String password = new String(iassoc.getPassword(), "UTF-8");
                cred = WaspSecurity.acquireServerCredentials(
                        iassoc.getIdentityName(), password,
                        providerName);
                result[i] = cred;
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        } catch (NoSuchProviderException e) {
            cat.error("There is no authentication provider named " +
                    providerName, e);
        }

        return result;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private ServiceSecurityImpl() {
    }

    /**
     * Writes the flag to the stored config when there is one, then applies it to the running
     * endpoint. The config write comes before the runtime endpoint check, so if that lookup fails,
     * the stored flag is already changed when the exception is thrown.
     */
    public void setAuthorizationRequired(ServiceEndpoint serviceEndpoint,
                                         boolean authorizationRequired)
            throws AdminServiceException {
        ServiceBindingConfig endpointConfig = null;
        // When transportMethod is 4, the config comes from getGetServiceEndpointConfig, cast to
        // ServiceBindingConfig; otherwise it comes from getPostServiceEndpointConfig. Most methods
        // below select the config the same way.
        if (serviceEndpoint.transportMethod == 4) {
            endpointConfig = (ServiceBindingConfig) getGetServiceEndpointConfig(serviceEndpoint);
        } else {
            endpointConfig = getPostServiceEndpointConfig(serviceEndpoint);
        }

        org.ixretia.wasp.webservice.ServiceEndpoint endpoint = getRTServiceEndpoint(serviceEndpoint);

        if (endpointConfig != null) {
            endpointConfig.setAuthorizationRequired(authorizationRequired);
        }

        // Try to activate changes
        if (endpoint == null) {
            throw new AdminServiceException("Unable to find service endpoint " + serviceEndpoint);
        }

        ServiceEndpointContext serviceEndpointContext = endpoint.getContext();

        try {
            WaspSecurity.setAuthorizationRequired(serviceEndpointContext, authorizationRequired);
        } catch (NoSuchProviderException e) {
            // NoSuchProviderException is rewrapped with its own message.
            throw new AdminServiceException(e.getMessage(), e);
        }
    }

    /**
     * Reads the flag only from the running endpoint's context, never from the stored config.
     */
    public boolean isAuthorizationRequired(ServiceEndpoint serviceEndpoint)
            throws AdminServiceException {

        ServiceEndpointContext serviceEndpointContext = null;
        org.ixretia.wasp.webservice.ServiceEndpoint endpoint = getRTServiceEndpoint(serviceEndpoint);

        if (endpoint == null) {
            throw new AdminServiceException("Unable to find service endpoint " +
                    serviceEndpoint);
        } else {
            serviceEndpointContext = endpoint.getContext();
        }

        boolean ret = false;
        try {
            ret = WaspSecurity.isAuthorizationRequired(serviceEndpointContext);
        } catch (NoSuchProviderException e) {
            throw new AdminServiceException("Unable to get security information for " +
                    serviceEndpoint, e);
        }

        return ret;
    }

    /**
     * Returns one IdentityAssociationImpl wrapper per stored association. It returns null, not an
     * empty array, when none are stored, and a missing config is an error.
     */
    public IdentityAssociationImpl[] getIdentityAssociations(
            ServiceEndpoint serviceEndpoint)
            throws AdminServiceException {

        // Get config for a service endpoint
        ServiceBindingConfig endpointConfig = null;
        if (serviceEndpoint.transportMethod == 4) {
            endpointConfig = (ServiceBindingConfig) getGetServiceEndpointConfig(serviceEndpoint);
        } else {
            endpointConfig = getPostServiceEndpointConfig(serviceEndpoint);
        }

        if (endpointConfig == null) {
            throw new AdminServiceException(
                    "Service endpoint was not found");
        }

        IdentityAssociation[] ias = endpointConfig.getIdentityAssociations();

        if (ias == null || ias.length == 0) {
            return null;
        }

        IdentityAssociationImpl[] ret = new IdentityAssociationImpl[ias.
                length];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = new IdentityAssociationImpl(ias[i], false);
        }

        return ret;
    }

    /**
     * Appends a new association to the stored config and rejects a second association for a
     * provider name already present. The whole resulting list is then activated. The config is
     * already updated at that point, so a credential failure throws with the new association still
     * stored. Example: stored {P} plus one for provider Q gives {P, Q}, while adding another for P
     * throws and leaves the config unchanged.
     */
    public void addIdentityAssociation(ServiceEndpoint serviceEndpoint,
                                       IdentityAssociationImpl
            identityAssociation)
            throws AdminServiceException {

        // Get config for a service endpoint
        ServiceBindingConfig endpointConfig = null;
        if (serviceEndpoint.transportMethod == 4) {
            endpointConfig = (ServiceBindingConfig) getGetServiceEndpointConfig(serviceEndpoint);
        } else {
            endpointConfig = getPostServiceEndpointConfig(serviceEndpoint);
        }

        if (endpointConfig == null) {
            throw new AdminServiceException(
                    "Service endpoint was not found.");
        }

        if (identityAssociation == null) {
            throw new AdminServiceException(
                    "Null identity association parameter!");
        }

        // Create new IAsoc and copy props
        IdentityAssociation[] ias = endpointConfig.getIdentityAssociations();

        IdentityAssociation[] toSet;
        if (ias == null || ias.length == 0) {
            // The config creates the new entry and identityAssociation.copy fills it; the other
            // branch does the same.
            IdentityAssociation asoc = endpointConfig.newIdentityAssociation();
            identityAssociation.copy(asoc, true);
            toSet = new IdentityAssociation[1];
            toSet[0] = asoc;

            endpointConfig.setIdentityAssociations(toSet);
        } else {
            // Check if such security provider was already set
            String providerName = identityAssociation.getProviderName();

            for (int i = 0; i < ias.length; i++) {
                if (ias[i].getProviderName().equals(providerName)) {
                    throw new AdminServiceException(
                            "Association for the \"" + providerName +
                            "\" already exists. Remove the association first!");
                }
            }

            // Create new IAsoc and copy props
            IdentityAssociation asoc = endpointConfig.newIdentityAssociation();
            identityAssociation.copy(asoc, true);

            // Create array of associations and add new asoc to it.
            toSet = new IdentityAssociation[ias.length + 1];
            System.arraycopy(ias, 0, toSet, 0, ias.length);
            toSet[ias.length] = asoc;

            endpointConfig.setIdentityAssociations(toSet);
        }

        // Active changes
        activateIdentityAssociations(serviceEndpoint, toSet);
    }

    /**
     * Drops every stored association whose provider name matches the argument's, not just the
     * first match. With no stored associations it returns without activating anything.
     */
    public void removeIdentityAssociation(ServiceEndpoint serviceEndpoint,
                                          IdentityAssociationImpl
            identityAssociation)
            throws AdminServiceException {
        // Get config for a service endpoint
        ServiceBindingConfig endpointConfig = null;
        if (serviceEndpoint.transportMethod == 4) {
            endpointConfig = (ServiceBindingConfig) getGetServiceEndpointConfig(serviceEndpoint);
        } else {
            endpointConfig = getPostServiceEndpointConfig(serviceEndpoint);
        }

        if (endpointConfig == null) {
            throw new AdminServiceException(
                    "Service endpoint was not found.");
        }

        if (identityAssociation == null) {
            throw new AdminServiceException(
                    "Null identity association parameter!");
        }

        // Create array with removed asoc.
        IdentityAssociation[] ias = endpointConfig.getIdentityAssociations();

        // If there are no associations, return without changes and
        // without an exception.
        if (ias == null || ias.length == 0) {
            return;
        }

        // If there is one or more asocs with such name, remove it
        int cnt = 0;
        // Kept entries are packed at the front of toSet, and cnt counts them. Example: {P, Q, P}
        // with P removed gives cnt 1 and toSet {Q, null, null}.
        IdentityAssociation[] toSet = new IdentityAssociation[ias.length];
        String providerName = identityAssociation.getProviderName();
        for (int i = 0; i < ias.length; i++) {
            if (!ias[i].getProviderName().equals(providerName)) {
                toSet[cnt] = ias[i];
                cnt++;
            }
        }

        // Clear unused array elements
        IdentityAssociation[] newSet = ias;
        // When nothing matched, cnt equals the length, so the config is not rewritten and the
        // existing array is activated again. Otherwise the trimmed copy, e.g. {Q}, is stored and
        // activated. If that copy is empty, the endpoint ends with credentials reset and none set.
        if (cnt != toSet.length) {
            newSet = new IdentityAssociation[cnt];
            System.arraycopy(toSet, 0, newSet, 0, cnt);
            endpointConfig.setIdentityAssociations(newSet);
        }

        // Active changes
        activateIdentityAssociations(serviceEndpoint, newSet);
    }

    /**
     * The running endpoint must exist even though the answer normally comes from the stored
     * config; its context is read only when no config is found. Neither "no" nor null is
     * translated here.
     */
    public String getInitiatingSecurityProvider(ServiceEndpoint serviceEndpoint)
            throws AdminServiceException {

        // Get config for a service endpoint
        ServiceBindingConfig endpointConfig = null;
        if (serviceEndpoint.transportMethod == 4) {
            endpointConfig = (ServiceBindingConfig) getGetServiceEndpointConfig(serviceEndpoint);
        } else {
            endpointConfig = getPostServiceEndpointConfig(serviceEndpoint);
        }

        org.ixretia.wasp.webservice.ServiceEndpoint endpoint = getRTServiceEndpoint(serviceEndpoint);

        if (endpoint == null) {
            throw new AdminServiceException("Service endpoint not found.");
        }

        String ret = null;
        if (endpointConfig == null) {
            ret = WaspSecurity.getInitiatingProvider(endpoint.getContext());
        } else {
            ret = endpointConfig.getInitiatingSecurityProvider();
        }

        return ret;
    }

    /**
     * When a config exists, the name is stored exactly as given, including "no" or null.
     * activateInitiatingProvider then applies it, turning null into the configured default and
     * "no" into null.
     */
    public void setInitiatingSecurityProvider(ServiceEndpoint serviceEndpoint,
                                              String providerName)
            throws AdminServiceException {

        // Get config for an endpoint
        ServiceBindingConfig endpointConfig = null;
        if (serviceEndpoint.transportMethod == 4) {
            endpointConfig = (ServiceBindingConfig) getGetServiceEndpointConfig(serviceEndpoint);
        } else {
            endpointConfig = getPostServiceEndpointConfig(serviceEndpoint);
        }

        org.ixretia.wasp.webservice.ServiceEndpoint endpoint = getRTServiceEndpoint(serviceEndpoint);

        if (endpoint == null) {
            throw new AdminServiceException("Service endpoint not found.");
        }

        if (endpointConfig != null) {
            endpointConfig.setInitiatingSecurityProvider(providerName);
        }

        // Active changes
        activateInitiatingProvider(serviceEndpoint, providerName);
    }

    /**
     * Prefers the stored list and reads the runtime context only when there is no config. The
     * result is null for a null or empty list, an empty array for exactly {"no"}, and otherwise
     * the list as found, so {"no","SSL"} is returned unchanged.
     */
    public String[] getAcceptingSecurityProviders(ServiceEndpoint serviceEndpoint)
            throws AdminServiceException {
        // Get config for an endpoint
        ServiceBindingConfig endpointConfig = null;
        if (serviceEndpoint.transportMethod == 4) {
            endpointConfig = (ServiceBindingConfig) getGetServiceEndpointConfig(serviceEndpoint);
        } else {
            endpointConfig = getPostServiceEndpointConfig(serviceEndpoint);
        }

        String[] toRet = null;

        org.ixretia.wasp.webservice.ServiceEndpoint endpoint = getRTServiceEndpoint(serviceEndpoint);

        if (endpoint == null) {
            throw new AdminServiceException("Service endpoint not found.");
        }

        if (endpointConfig == null) {
            toRet = WaspSecurity.getAcceptingProviders(endpoint.getContext());
        } else {
            toRet = endpointConfig.getAcceptingSecurityProviders();
        }

        if (toRet == null || toRet.length == 0) {
            return null;
        }
        if (toRet.length == 1 && toRet[0].equals("no")) {
            toRet = EMPTY_STRINGS;
        }

        return toRet;
    }

    /**
     * The order is endpoint lookup, combination check, config write, then activation, so an
     * invalid combination throws before anything is stored. A null or empty array is stored as
     * given and activated as the configured defaults.
     */
    public void setAcceptingSecurityProviders(ServiceEndpoint serviceEndpoint,
                                              String[] providerNames)
            throws AdminServiceException {
        // Get config for an endpoint
        ServiceBindingConfig endpointConfig = null;
        if (serviceEndpoint.transportMethod == 4) {
            endpointConfig = (ServiceBindingConfig) getGetServiceEndpointConfig(serviceEndpoint);
        } else {
            endpointConfig = getPostServiceEndpointConfig(serviceEndpoint);
        }

        org.ixretia.wasp.webservice.ServiceEndpoint endpoint = getRTServiceEndpoint(serviceEndpoint);

        if (endpoint == null) {
            throw new AdminServiceException("Service endpoint not found.");
        }

        // Check the combination of arguments
        checkAcceptingProviders(providerNames);

        if (endpointConfig != null) {
            endpointConfig.setAcceptingSecurityProviders(providerNames);
        }

        // Active changes
        activateAcceptingProviders(serviceEndpoint, providerNames);
    }

    /**
     * Appends one name to the stored list, or starts a list with it, and checks the combined list
     * before storing it. Duplicates are not filtered, so adding "HttpBasic" to {"HttpBasic"} fails
     * the check, while adding "SSL" to {"HttpBasic"} passes.
     */
    public void addAcceptingSecurityProvider(ServiceEndpoint serviceEndpoint,
                                             String providerName)
            throws AdminServiceException {
        // Get config for a service endpoint
        ServiceBindingConfig endpointConfig = null;
        if (serviceEndpoint.transportMethod == 4) {
            endpointConfig = (ServiceBindingConfig) getGetServiceEndpointConfig(serviceEndpoint);
        } else {
            endpointConfig = getPostServiceEndpointConfig(serviceEndpoint);
        }

        if (endpointConfig == null) {
            throw new AdminServiceException("Service endpoint not found.");
        }

        // Aggregate security providers from config and those to add
        if (providerName == null) {
            throw new AdminServiceException("Provider name can't be null!");
        }

        String[] newProviderNames = null;

        String[] currentProviderNames = endpointConfig.
                getAcceptingSecurityProviders();

        if (currentProviderNames == null) {
            newProviderNames = new String[1];
            newProviderNames[0] = providerName;
        } else {
            newProviderNames = new String[currentProviderNames.length + 1];
            for (int i = 0; i < currentProviderNames.length; i++) {
                newProviderNames[i] = currentProviderNames[i];
            }

            newProviderNames[currentProviderNames.length] = providerName;
        }

        checkAcceptingProviders(newProviderNames);

        endpointConfig.setAcceptingSecurityProviders(newProviderNames);

        // Activate changes
        activateAcceptingProviders(serviceEndpoint, newProviderNames);
    }

    /**
     * Appends the given names after the stored ones; a null or empty argument returns with no
     * change and no activation. When nothing is stored, the caller's array itself is checked,
     * stored and activated. Example: stored {"SSL"} plus {"HttpBasic","no"} yields
     * {"SSL","HttpBasic","no"}, which is rejected because HttpBasic and "no" are both
     * non-combinable.
     */
    public void addAcceptingSecurityProviders(ServiceEndpoint serviceEndpoint,
                                              String[] providerNames)
            throws AdminServiceException {
        // Get config for an service endpoint
        ServiceBindingConfig endpointConfig = null;
        if (serviceEndpoint.transportMethod == 4) {
            endpointConfig = (ServiceBindingConfig) getGetServiceEndpointConfig(serviceEndpoint);
        } else {
            endpointConfig = getPostServiceEndpointConfig(serviceEndpoint);
        }

        if (endpointConfig == null) {
            throw new AdminServiceException("Service endpoint not found.");
        }

        if (providerNames == null || providerNames.length == 0) {
            return;
        }

        String[] newProviderNames = null;

        String[] currentProviderNames = endpointConfig.
                getAcceptingSecurityProviders();

        if (currentProviderNames == null) {
            newProviderNames = providerNames;
        } else {
            int lng = providerNames.length + currentProviderNames.length;
            newProviderNames = new String[lng];
            int i = 0;
            int j = 0;
            for (i = 0; i < currentProviderNames.length; i++) {
                newProviderNames[i] = currentProviderNames[i];
            }

            // i continues in the new array from the end of the copied part while j walks the
            // argument from 0. Both reach their ends together at lng.
            for (i = currentProviderNames.length, j = 0; i < lng; i++, j++) {
                newProviderNames[i] = providerNames[j];
            }
        }

        checkAcceptingProviders(newProviderNames);

        endpointConfig.setAcceptingSecurityProviders(newProviderNames);

        // Activate changes
        activateAcceptingProviders(serviceEndpoint, newProviderNames);

    }

    /**
     * Returns the name of the properties interface class that WaspSecurity gives for the provider,
     * or null when it gives none. An unknown provider becomes AdminServiceException.
     */
    public String getSecurityProviderPrefsIFace(String providerName)
            throws AdminServiceException {
        Class clazz = null;
        try {
            clazz = WaspSecurity.getProviderPropertiesIface(providerName);
        } catch (NoSuchProviderException e) {
            throw new AdminServiceException(e.getMessage(), e);
        }

        if (clazz != null) {
            return clazz.getName();
        } else {
            return null;
        }
    }

    /**
     * This and the two methods below only pass their calls on to the ServerPreferencesImpl
     * instance.
     */
    public String[] setEndpointPreferences(PrefsMetadata beanMetadata, Element beanDOM, ServiceEndpoint endpoint) throws AdminServiceException {
        return ServerPreferencesImpl.getInstance().setEndpointPreferences(beanMetadata, beanDOM, endpoint);
    }

    public Element getEndpointPreferences(PrefsMetadata beanMetadata, ServiceEndpoint endpoint) throws AdminServiceException {
        return ServerPreferencesImpl.getInstance().getEndpointPreferences(beanMetadata, endpoint);
    }

    public PrefsMetadata[] getEndpointPrefsMetadata() throws AdminServiceException {
        return ServerPreferencesImpl.getInstance().getEndpointPrefsMetadata();
    }

    /**
     * Filled by loadClass on first use and reused afterwards. serviceSecurityImplClass is also the
     * lock object in getInstance.
     */
    static Class serviceSecurityImplClass;

    static Class securityModuleConfigClass;

    /**
     * Loads a class by name and turns a missing class into NoClassDefFoundError. Being an Error,
     * it need not be declared by callers.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
