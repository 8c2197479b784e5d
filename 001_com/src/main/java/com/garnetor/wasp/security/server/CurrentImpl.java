/*
 * Keeps a registry of named server security providers, read from the "securityPreferences"
 * configuration, and records per-call security state in a shared data map. That map is the current
 * service endpoint context's data, or a parameters map the caller passes in. The state is stored
 * under the public key constants: merged credentials, one initiating provider wrapper and an array
 * of accepting provider wrappers. Each provider wrapper creates its provider object from a class
 * name on first use, and every setter resolves names in the registry before changing anything.
 * Methods that use the service data throw when no service endpoint context is active, so they must
 * run inside a service call.
 */
package com.garnetor.wasp.security.server;

import com.garnetor.debug.Category;
import com.garnetor.wasp.config.SecurityModuleConfig;

import java.security.NoSuchProviderException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.garnetor.security.Credentials;
import org.garnetor.security.PrincipalAuthenticator;
import org.garnetor.security.server.Current;
import org.garnetor.security.server.ReceivedCredentials;
import org.garnetor.security.spi.ServerSecurityProvider;
import org.garnetor.util.RuntimeWrappedException;
import org.garnetor.wasp.Context;
import org.ixretia.wasp.webservice.ServiceEndpointContext;

/**
 * The keys below are shared with the static helpers getAcceptingProviders and
 * getInitiatingProvider, which read the same entries from a ServiceEndpointContext they are given
 * instead of the current one.
 */
public class CurrentImpl extends Current {
    /**
     * Unlike the other keys, this one is stored in the call context's data, not in the service
     * endpoint data.
     */
    public static final String RECEIVED_CREDENTIALS_NAME = "security.receivedCredentials";

    /**
     * The value stored under this key is a Credentials array built by makeUniqueCredentials.
     */
    public static final String CREDENTIALS_NAME = "security.credentials";

    /**
     * The value stored under this key is a single Provider wrapper, or null once it has been
     * cleared.
     */
    public static final String INITIATING_PROVIDER = "security.provider.initiating";

    /**
     * The value stored under this key is a Provider array, or null when no accepting provider is
     * set.
     */
    public static final String ACCEPTING_PROVIDERS = "security.provider.accepting";

    private static final Category log = Category.getCategory(
        "com.garnetor.wasp.security.server.CurrentImpl");

    /**
     * Maps each provider name to its Provider wrapper; all name lookups in this class go through
     * it.
     */
    private HashMap providers = new HashMap(11, 0.75f);

    /**
     * Stays null when configuration is missing or lists no providers, until registerProvider
     * creates it, so getProviders can return null.
     */
    private String[] providerNames;

    public CurrentImpl() {
        final Configurator configurator = (Configurator)Context.getInstance(
            "org.garnetor.config.Configurator");
        final Configurable configurable = Configurator.getConfigurable(
                "securityPreferences", "main");
        // Without configuration the registry stays empty, so every later name lookup throws
        // NoSuchProviderException until registerProvider adds an entry.
        if (configurable == null) {
            log.warn( "Cannot find security module configuration, no default security providers will be available");
            return;
        }

        // The Class object passed to narrow is loaded once and cached in the static
        // securityModuleConfigClass field.
        final SecurityModuleConfig config = (SecurityModuleConfig)configurable.narrow(
                (securityModuleConfigClass == null ? securityModuleConfigClass = loadClass("com.garnetor.wasp.config.SecurityModuleConfig")
                        : securityModuleConfigClass));

        final SecurityModuleConfig.SecurityProvider[] providers =
            config.getSecurityProviders();

        if (providers == null || providers.length == 0) {
            log.warn( "No security providers configured");
        } else {
            // A later entry with the same name replaces the earlier one in the map, so only the
            // last class given for a name is kept.
            for (int i = 0; i < providers.length; i++) {
                final Provider p = new Provider(providers[i].getProviderName(), providers[i].getProviderClass());
                this.providers.put(p.name, p);
            }
            // The array is sized from the map, not the configured array; for example, three
            // entries where two share a name give a length of 2. Names come out in HashMap
            // iteration order, not configuration order.
            this.providerNames = new String[this.providers.size()];
            final Iterator keys = this.providers.keySet().iterator();
            int i = 0;
            while(keys.hasNext()) {
                providerNames[i++] = (String)keys.next();
            }
        }
    }

    /**
     * The new credentials are placed ahead of the stored ones before merging, so a new credential
     * replaces a stored one for the same provider name.
     */
    public void setCredentials(final Credentials[] newCreds) {
        if (newCreds == null || newCreds.length == 0) {
            throw new IllegalArgumentException(
                "New credentials cannot be null or empty.");
        }

        Map serviceData = getServiceData();
        final Credentials[] creds = (Credentials[])serviceData.get(CREDENTIALS_NAME);
        final Credentials[] toSetCreds = makeUniqueCredentials(creds,
                                                               newCreds);
        serviceData.put(CREDENTIALS_NAME, toSetCreds);
    }


    /**
     * Works the same as the single-argument form, but reads and writes the caller's parameters map
     * instead of the service data.
     */
    public void setCredentials(final Credentials[] newCreds, final Map parameters) {
        if (newCreds == null || newCreds.length == 0) {
            throw new IllegalArgumentException(
                "New credentials cannot be null or empty.");
        }

        final Credentials[] creds = (Credentials[])parameters.get(CREDENTIALS_NAME);

        final Credentials[] toSetCreds = makeUniqueCredentials(creds, newCreds);

        parameters.put(CREDENTIALS_NAME, toSetCreds);
    }

    /**
     * Concatenates added then current credentials and keeps only the first credential for each
     * provider name. Example: current [A1, B1] and added [A2] merge to [A2, A1, B1]; A1 is dropped
     * because A2 comes earlier, giving [A2, B1]. Null entries and credentials with a null provider
     * name are dropped too.
     */
    private static Credentials[] makeUniqueCredentials(Credentials[] currentCredentials, Credentials[] addedCredentials) {
        Credentials[] mergedCreds = null;
        // Both branches allocate a new array, so the compaction below never writes into either
        // input array.
        if (currentCredentials == null || currentCredentials.length == 0) {
            mergedCreds = new Credentials[addedCredentials.length];
            System.arraycopy(addedCredentials, 0, mergedCreds, 0, addedCredentials.length);

        } else {
            mergedCreds = new Credentials[addedCredentials.length + currentCredentials.length];
            System.arraycopy(addedCredentials, 0, mergedCreds, 0, addedCredentials.length);
            System.arraycopy(currentCredentials, 0, mergedCreds, addedCredentials.length, currentCredentials.length);
        }

        int position = 0;
        for (int i = 0; i < mergedCreds.length; i++) {
            Credentials creds = mergedCreds[i];
            if (creds != null) {
                String providerName = creds.getProviderName();
                if (providerName != null) {
                    // Check if there is some other credential for the given provider
                    boolean present = false;
                    Credentials prevCreds;
                    // Scans every earlier slot for the same provider name, so the first occurrence
                    // wins and later ones are nulled.
                    for (int j = 0; j < i; j++) {
                        prevCreds = mergedCreds[j];
                        if (prevCreds != null
                                && prevCreds.getProviderName() != null
                                && prevCreds.getProviderName().equals(providerName)) {
                            present = true;
                            break;
                        }
                    }
                    if (present) {
                        mergedCreds[i] = null;
                    } else {
                        // Kept entries move down to the next free slot, so after the loop the
                        // first position slots hold the result in order.
                        if (i != position) {
                            mergedCreds[position] = creds;
                        }
                        ++position;
                    }
                }
            }
        }

        Credentials[] tmp;
        // Trims off the tail left by dropped entries; for example, three merged entries with two
        // kept give a length-2 array.
        if (mergedCreds.length != position) {
            tmp = new Credentials[position];
            System.arraycopy(mergedCreds, 0, tmp, 0, position);
            mergedCreds = tmp;
        }
        return mergedCreds;
    }

    /**
     * Returns the stored array itself, or null when no credentials have been set.
     */
    public Credentials[] getCredentials() {
        return (Credentials[])getServiceData().get(CREDENTIALS_NAME);
    }

    /**
     * Uses the accepting providers from the service data, not the registry, and requires exactly
     * one of them. Zero or several raise a RuntimeException, and a failure to create the provider
     * is wrapped unchecked.
     */
    public PrincipalAuthenticator getAuthenticator() {
        final Map serviceData = getServiceData();
        Provider[] acceptingProviders = (
            Provider[])serviceData.get(ACCEPTING_PROVIDERS);
        try {
            if (acceptingProviders == null || acceptingProviders.length == 0) {
                throw new RuntimeException(
                    "Default accepting providers not specified in configuration");
            }
            if (acceptingProviders.length != 1) {
                throw new RuntimeException(
                    "More accepting provider, use Current.getAuthenticator(String providerName) instead");
            }
            return acceptingProviders[0].getInstance().getAuthenticator();
        } catch (NoSuchProviderException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    /**
     * Looks the name up in the full registry, whether or not that provider is currently accepting.
     */
    public PrincipalAuthenticator getAuthenticator(final String provider)
        throws NoSuchProviderException {

        final Provider p = (Provider)providers.get(provider);
        if (p == null) {
            throw new NoSuchProviderException(
                "Provider " + provider + " cannot be found");
        }
        return p.getInstance().getAuthenticator();
    }

    /**
     * A NullPointerException from the call-context chain is taken to mean no call is in progress.
     * Returns null when no received credentials have been stored.
     */
    public ReceivedCredentials getReceivedCredentials() {
        Map contextData = null;
        try {
            contextData =
                org.ixretia.wasp.webservice.Current.getCallContext()
                .getContextData();
        } catch (NullPointerException e) {
            throw new RuntimeWrappedException("Unable to obtain call context - you are probably calling the method "
                                +"getReceivedCredentials() outside a Ixretia Server call"
            );
        }

        return (ReceivedCredentials)contextData.get(RECEIVED_CREDENTIALS_NAME);
    }

    /**
     * The first call stores the object. Later calls add the new subject's principals into the
     * existing subject's principal set rather than replacing it. Any failure, for example a null
     * argument or subject, is logged at debug level and ignored.
     */
    public void setReceivedCredentials(final ReceivedCredentials recvCreds) {
        ReceivedCredentials creds =
            (ReceivedCredentials)org.ixretia.wasp.webservice.Current.
            getCallContext().getContextData().get(RECEIVED_CREDENTIALS_NAME);
        if (creds == null) {
            org.ixretia.wasp.webservice.Current.getCallContext()
                .getContextData().put(RECEIVED_CREDENTIALS_NAME, recvCreds);
        } else {
            try {
                final Iterator princsIter = recvCreds.getSubject().
                    getPrincipals().iterator();
                final Set curRecvPrincs = creds.getSubject().getPrincipals();
                while (princsIter.hasNext()) {
                    curRecvPrincs.add(princsIter.next());
                }
            } catch (Exception e) {
                log.debug("Attempting to set wrong received credentials", e);
            }
        }
    }

    /**
     * Removes the credentials, then asks the initiating provider and each accepting provider to
     * reset their contexts. Any exception, including failure to create a provider, is rethrown
     * wrapped.
     */
    public void resetCredentials() {
        final Map serviceData = getServiceData();
        serviceData.remove(CREDENTIALS_NAME);
        try {
            Provider p = (Provider)serviceData.get(INITIATING_PROVIDER);
            if (p != null) {
                p.getInstance().resetContexts(null);
            }
            Provider[] ps = (Provider[])serviceData.get(ACCEPTING_PROVIDERS);
            if (ps != null) {
                for (int i = 0; i < ps.length; i++) {
                    ps[i].getInstance().resetContexts(null);
                }
            }
        } catch (Exception e) {
            throw new RuntimeWrappedException(e);
        }
    }


    /**
     * Clears the credentials and reads the providers from the parameters map. The providers'
     * resetContexts calls still receive null rather than the map.
     */
    public void resetCredentials(final Map parameters) {
        parameters.remove(CREDENTIALS_NAME);
        try {
            Provider p = (Provider)parameters.get(INITIATING_PROVIDER);
            if (p != null) {
                p.getInstance().resetContexts(null);
            }
            Provider[] ps = (Provider[])parameters.get(ACCEPTING_PROVIDERS);
            if (ps != null) {
                for (int i = 0; i < ps.length; i++) {
                    ps[i].getInstance().resetContexts(null);
                }
            }
        } catch (Exception e) {
            throw new RuntimeWrappedException(e);
        }
    }

    /**
     * Returns the internal array itself, so changes a caller makes to it change the registry's
     * name list.
     */
    public String[] getProviders() {
        return providerNames;
    }

    /**
     * A duplicate name throws before anything changes. The new name is appended after the
     * configured ones, and its class is not loaded until the provider is first used.
     */
    public void registerProvider(final String name, final String implClassName) {
        if (providers.containsKey(name)) {
            throw new RuntimeException("Provider " + name + " already registered");
        }
        if (providerNames == null) {
            providerNames = new String[0];
        }
        String[] tmp = new String[providerNames.length + 1];
        System.arraycopy(providerNames, 0, tmp, 0, providerNames.length);
        tmp[tmp.length-1] = name;
        providerNames = tmp;
        providers.put(name, new Provider(name, implClassName));
    }

    /**
     * This creates the provider instance if it does not exist yet, so a bad class name surfaces
     * here as NoSuchProviderException.
     */
    public Properties getProviderProperties(String name)
        throws NoSuchProviderException {
        Provider p = (Provider)providers.get(name);
        if (p == null) {
            throw new NoSuchProviderException("Provider " + name
                                              + " cannot be found");
        }
        return p.getInstance().getProperties();
    }

    /**
     * Makes one provider both the initiating provider and the only accepting provider; a null name
     * clears both. Old providers are unset before the new one is set, and only setCurrentAccepting
     * is called on the new provider.
     */
    public void setCurrentProvider(final String name)
        throws NoSuchProviderException {
        final Map serviceData = getServiceData();

        Provider newProvider = null;
        // The lookup runs before any provider is unset, so an unknown name leaves the current
        // state unchanged.
        if (name != null) {
            newProvider = (Provider)providers.get(name);
            if (newProvider == null) {
                throw new NoSuchProviderException("Provider " + name
                                                  + " cannot be found");
            }
        }

        Provider oldInitProvider = (Provider)serviceData.get(
            INITIATING_PROVIDER);
        Provider[] oldAcceptProviders = (
            Provider[])serviceData.get(ACCEPTING_PROVIDERS);

        if (oldInitProvider != null) {
            oldInitProvider.getInstance().unsetCurrentInitiating(null);
        }
        if (oldAcceptProviders != null) {
            for (int i = 0; i < oldAcceptProviders.length; i++) {
                oldAcceptProviders[i].getInstance().unsetCurrentAccepting(null);
            }
        }

        if (newProvider != null) {
            newProvider.getInstance().setCurrentAccepting(null);
            serviceData.put(INITIATING_PROVIDER, newProvider);
            serviceData.put(ACCEPTING_PROVIDERS, new Provider[] {newProvider});
        } else {
            serviceData.put(INITIATING_PROVIDER, null);
            serviceData.put(ACCEPTING_PROVIDERS, null);
        }
    }



    /**
     * Returns a new array of names, or null when none is set, so callers cannot change the stored
     * Provider array through it.
     */
    public String[] getCurrentAcceptingProviders() {
        final Map serviceData = getServiceData();
        final Provider[] acceptingProviders = (
            Provider[])serviceData.get(ACCEPTING_PROVIDERS);
        if (acceptingProviders == null || acceptingProviders.length == 0) {
            return null;
        } else {
            final String[] retval = new String[acceptingProviders.length];
            for (int i = 0; i < retval.length; i++) {
                retval[i] = acceptingProviders[i].name;
            }
            return retval;
        }
    }

    /**
     * All names are resolved first, so one unknown name throws before any provider is unset. A
     * null or empty array clears the accepting set after the old providers are unset.
     */
    public void setCurrentAcceptingProviders(final String[] names)
        throws NoSuchProviderException {
        final Map serviceData = getServiceData();
        Provider[] newProviders = null;
        if (names != null && names.length > 0) {
            newProviders = new Provider[names.length];
            for (int i = 0; i < names.length; i++) {
                Provider p = (Provider)providers.get(names[i]);
                if (p == null) {
                    throw new NoSuchProviderException("Provider " + names[i]
                        + " cannot be found");
                }
                newProviders[i] = p;
            }
        }
        Provider[] oldProviders = (Provider[])serviceData.get(ACCEPTING_PROVIDERS);
        if (oldProviders != null) {
            for (int i = 0; i < oldProviders.length; i++) {
                oldProviders[i].getInstance().unsetCurrentAccepting(null);
            }
        }
        if (newProviders != null) {
            for (int i = 0; i < newProviders.length; i++) {
                newProviders[i].getInstance().setCurrentAccepting(null);
            }
        }
        serviceData.put(ACCEPTING_PROVIDERS, newProviders);
    }

    /**
     * Reads the context it is given rather than the current one, so it works outside
     * getServiceData's current-context check.
     */
    public static String[] getAcceptingProviders(final ServiceEndpointContext seContext) {
        final Provider[] oldProviders = (Provider[])seContext.getContextData().get(ACCEPTING_PROVIDERS);
        if (oldProviders == null || oldProviders.length == 0) {
            return null;
        } else {
            final String[] toRet = new String[oldProviders.length];
            for (int i = 0; i < oldProviders.length; i++) {
                toRet[i] = oldProviders[i].name;
            }
            return toRet;
        }
    }

    public static String getInitiatingProvider(final ServiceEndpointContext seContext) {
        final Provider provider = (Provider)seContext.getContextData().get(INITIATING_PROVIDER);
        if (provider == null) return null;
        return provider.name;
    }

    /**
     * Differs from the single-argument form in two ways: state is kept in the caller's map, and
     * the map is passed to each provider's unset and set calls.
     */
    public void setCurrentAcceptingProviders(final String[] names, final Map parameters)
        throws NoSuchProviderException {
        Provider[] newProviders = null;
        if (names != null && names.length > 0) {
            newProviders = new Provider[names.length];
            for (int i = 0; i < names.length; i++) {
                Provider p = (Provider)providers.get(names[i]);
                if (p == null) {
                    throw new NoSuchProviderException("Provider " + names[i]
                        + " cannot be found");
                }
                newProviders[i] = p;
            }
        }
        Provider[] oldProviders = (Provider[])parameters.get(ACCEPTING_PROVIDERS);
        if (oldProviders != null) {
            for (int i = 0; i < oldProviders.length; i++) {
                oldProviders[i].getInstance().unsetCurrentAccepting(parameters);
            }
        }
        if (newProviders != null) {
            for (int i = 0; i < newProviders.length; i++) {
                newProviders[i].getInstance().setCurrentAccepting(parameters);
            }
        }
        parameters.put(ACCEPTING_PROVIDERS, newProviders);
    }

    public String getCurrentInitiatingProvider() {
        final Map serviceData = getServiceData();
        final Provider p = (Provider)serviceData.get(INITIATING_PROVIDER);
        if (p == null) return null;
        else {
            return p.name;
        }
    }

    /**
     * Only records the provider. Unlike setCurrentProvider, it makes no unset or set calls on the
     * old or new provider instances.
     */
    public void setCurrentInitiatingProvider(final String name)
        throws NoSuchProviderException {
        final Map serviceData = getServiceData();
        Provider newProvider = null;
        if (name != null) {
            newProvider = (Provider)providers.get(name);
            if (newProvider == null) {
                throw new NoSuchProviderException("Provider " + name
                                                  + " cannot be found");
            }
        }
        serviceData.put(INITIATING_PROVIDER, newProvider);
    }

    /**
     * Same as the single-argument form, but records the provider in the caller's parameters map.
     */
    public void setCurrentInitiatingProvider(final String name, final Map parameters)
        throws NoSuchProviderException {
        Provider newProvider = null;
        if (name != null) {
            newProvider = (Provider)providers.get(name);
            if (newProvider == null) {
                throw new NoSuchProviderException("Provider " + name
                    + " cannot be found");
            }
        }
        parameters.put(INITIATING_PROVIDER, newProvider);
    }

    /**
     * Returns the shared instance, creating it on first request; every caller of the same name
     * gets the same object.
     */
    public ServerSecurityProvider getProvider(final String name)
        throws NoSuchProviderException {
        final Provider p = (Provider) providers.get(name);
        if (p == null) {
            throw new NoSuchProviderException("Provider " + name
                                              + " not found");
        }
        return p.getInstance();
    }

    /**
     * Every method that works on the current service's state obtains its map here, so those
     * methods fail when no service endpoint context is active.
     */
    Map getServiceData() {
        ServiceEndpointContext serviceEndpointContext =
          org.ixretia.wasp.webservice.Current.getServiceEndpointContext();
        if (serviceEndpointContext == null) {
          throw new RuntimeException("Not running in the service context.");
        }
        return serviceEndpointContext.getContextData();
    }


    /**
     * Turns the checked ClassNotFoundException into an Error, keeping only the message.
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Pairs a provider name with its class name and holds the single lazily created instance; the
     * same wrapper objects are what get stored in the context maps.
     */
    static class Provider {
        String name;
        String className;
        /**
         * Marked volatile so the unlocked null check in getInstance sees a fully built instance.
         */
        volatile ServerSecurityProvider instance;

        Provider(final String name, final String className) {
            this.name = name;
            this.className = className;
        }

        /**
         * Uses double-checked locking, so at most one instance is created per wrapper. If creation
         * fails, only the message is kept in NoSuchProviderException and instance stays null, so
         * the next call tries again. The class needs an accessible no-argument constructor.
         */
        ServerSecurityProvider getInstance() throws NoSuchProviderException {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        try {
                            final Class clazz = Class.forName(className);
                            instance = (ServerSecurityProvider)clazz.newInstance();
                        } catch (final Exception e) {
                            throw new NoSuchProviderException(e.getMessage());
                        }
                    } else {
                        return instance;
                    }
                }
            }
            return instance;
        }
    }
    /**
     * Caches the Class object used by the constructor's narrow call; it is filled on first use
     * through loadClass.
     */
    static Class securityModuleConfigClass = null;
}
