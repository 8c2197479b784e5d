/*
 * Keeps the client-side security state: a registry of named security providers, which one is
 * current, and credentials held both per thread and shared by all threads. The constructor fills
 * the registry from the "securityPreferences"/"main" configuration and activates the configured
 * initiating provider. More providers can be added later with registerProvider. Each provider
 * class is loaded and instantiated only when it is first used, through Provider.getInstance.
 * Credential setters append to what is already stored rather than replacing it, and getCredentials
 * prefers the calling thread's credentials over the shared ones.
 */
package com.garnetor.wasp.security.client;

import com.garnetor.debug.Category;
import com.garnetor.wasp.config.SecurityModuleConfig;

import java.security.NoSuchProviderException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.garnetor.security.Credentials;
import org.garnetor.security.PrincipalAuthenticator;
import org.garnetor.security.client.Current;
import org.garnetor.security.spi.ClientSecurityProvider;
import org.garnetor.util.RuntimeWrappedException;
import org.garnetor.wasp.Context;

//-----------------------------------------------------------------------------
/**
 * The implementation of <code>org.garnetor.security.client.Current</code>
 * class. It is also managing all the available client specific security
 * providers.
 *
 */
public class CurrentImpl extends Current {

    // Getting log category
    private final static Category dbg =
                            Category.getCategory("security.client");

    // Private class storing data relevant to a specific authentication
    // provider.
    private static class Provider {
        String name;
        String className;
        /**
         * Volatile so the double-checked locking in getInstance publishes a fully constructed
         * provider to other threads.
         */
        volatile ClientSecurityProvider instance;

        Provider(String name, String className) {
            this.name = name;
            this.className = className;
        }

        /**
         * Creates the provider on first call and returns the same object afterwards; the second
         * null check inside the lock stops two racing threads from both instantiating it.
         */
        ClientSecurityProvider getInstance() throws NoSuchProviderException {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        try {
                            Class clazz = Class.forName(className);
                            instance =
                                (ClientSecurityProvider)clazz.newInstance();
                        } catch (Exception e) {
                            throw new NoSuchProviderException(e.getMessage());
                        }
                    }
                }
            }
            return instance;
        }
    }



    // Credentials for the current thread
    private ThreadLocal threadCreds = new ThreadLocal();

    // Credentials shared by all threads
    private Credentials[] creds;

    // Currently selected provider (if any)
    private Provider currentProvider;

    // Names of known providers
    private String[] providerNames;

    // Providers table 
    private HashMap providers = new HashMap(11, 0.75f);

    /**
     * Caches the Class object after the first lookup so later constructions skip Class.forName.
     */
    static Class securityModuleConfigClass;

    /**
     * The default constructor. It also reads all the configured security
     * providers.
     */
    public CurrentImpl() {
        Configurator configur =
           (Configurator)Context.getInstance("org.garnetor.config.Configurator");
        Configurable conf = Configurator.getConfigurable("securityPreferences",
                                                         "main");
        // Without configuration the object stays usable but empty: providerNames and
        // currentProvider remain null.
        if (conf == null) {
            dbg.warn("Cannot find security module configuration, no default security providers will be available");
            return;
        }
        SecurityModuleConfig config = (SecurityModuleConfig) conf.narrow((securityModuleConfigClass == null ? (securityModuleConfigClass = classForName("com.garnetor.wasp.config.SecurityModuleConfig")) : securityModuleConfigClass));
        SecurityModuleConfig.SecurityProvider[] provs =
                config.getSecurityProviders();
        if (provs == null || provs.length == 0) {
            dbg.warn("No security providers configured");
            return;
        }
        // Duplicate names overwrite earlier map entries, so configured providers A, B, A leave two
        // entries, with the second A's class.
        for (int i = 0; i < provs.length; i++) {
            Provider provider =
                new Provider(provs[i].getProviderName(),
                             provs[i].getProviderClass());
            this.providers.put(provider.name, provider);
        }
        // Built from the map's keys, so each name appears once and the order follows HashMap
        // iteration, not the configuration order.
        providerNames = new String[providers.size()];
        Iterator it = providers.keySet().iterator();
        int counter = 0;
        while(it.hasNext()) {
            providerNames[counter++] = (String)it.next();
        }
        String currentProvName =
            config.getInitiatingSecurityProvider();
        if (currentProvName != null) {
            // An unknown initiating name only logs a warning and leaves no current provider.
            this.currentProvider =
                (Provider)providers.get(currentProvName);
            if (this.currentProvider == null) {
                dbg.warn("Invalid name of the default provider: " +
                         currentProvName);
            } else {
                // The initiating provider is instantiated eagerly here; a load failure aborts
                // construction with a RuntimeWrappedException.
                try
                { this.currentProvider.getInstance().setCurrent(null);
                }
                catch (NoSuchProviderException e) {
                    throw new org.garnetor.util.RuntimeWrappedException(e);
                }
            }
        } else {
            dbg.info("No default security provider configured");
        }
    }

    // Javadoc inherited from the superclass
    public void setCredentials(Credentials[] newCreds) {
        if (newCreds == null || newCreds.length == 0) {
            throw new IllegalArgumentException("New credentials cannot be " +
                                               "null or empty.");
        }
        // Appends rather than replaces: with two stored credentials and one new, the result has
        // three, with the new one last. Use resetCredentials to start over.
        if (this.creds == null) {
            this.creds = newCreds;
        } else {
            Credentials[] tmp =
                new Credentials[this.creds.length + newCreds.length];
            System.arraycopy(this.creds, 0, tmp, 0, this.creds.length);
            System.arraycopy(newCreds, 0, tmp, this.creds.length,
                             newCreds.length);
            this.creds = tmp;
        }
    }

    // Javadoc inherited from the superclass
    public void setCredentials(Credentials[] creds, Map parameters) {
        if (creds == null || creds.length == 0) {
            throw new IllegalArgumentException("New credentials cannot be " +
                                               "null or empty.");
        }
        // Same appending behaviour as the one-argument form.
        if (this.creds == null) {
            this.creds = creds;
        } else {
            Credentials[] tmp =
                new Credentials[this.creds.length + creds.length];
            System.arraycopy(this.creds, 0, tmp, 0, this.creds.length);
            System.arraycopy(creds, 0, tmp, this.creds.length,
                             creds.length);
            this.creds = tmp;
        }
    }

    // Javadoc inherited from the superclass
    public void setCurrentThreadCredentials(Credentials[] creds) {
        Credentials[] current = (Credentials[])this.threadCreds.get();

        // A null argument, or no credentials yet on this thread, stores the argument directly;
        // passing null therefore clears this thread's credentials.
        if (current != null && creds != null) {
            Credentials[] tmp =
                new Credentials[current.length + creds.length];
            System.arraycopy(current, 0, tmp, 0, current.length);
            System.arraycopy(creds, 0, tmp, current.length,
                             creds.length);
             this.threadCreds.set(tmp);
       } else {
            this.threadCreds.set(creds);
        }
    }

    // Javadoc inherited from the superclass
    public Credentials[] getCredentials() {
        Credentials[] retval = (Credentials[])this.threadCreds.get();
        // Any non-null thread-local array wins, even an empty one; the shared array is used only
        // when this thread has none.
        if (retval == null) {
            retval = this.creds;
        }
        return retval;
    }

    // Javadoc inherited from the superclass
    public PrincipalAuthenticator getAuthenticator(String providerName)
        throws NoSuchProviderException {
        Provider found = (Provider)providers.get(providerName);
        if (found == null) {
            throw new NoSuchProviderException("Security provider " +
                                              providerName +
                                              " not found");
        }
        ClientSecurityProvider pr = found.getInstance();
        return pr.getAuthenticator();
    }

    // Javadoc inherited from the superclass
    public PrincipalAuthenticator getAuthenticator() {
        try {
            // This RuntimeException is not caught by the catch below and reaches the caller
            // unwrapped.
            if (this.currentProvider == null) {
                throw new RuntimeException("No default provider configured");
            }
            ClientSecurityProvider p =
                this.currentProvider.getInstance();
            return p.getAuthenticator();
        } catch (NoSuchProviderException e) {
            throw new org.garnetor.util.RuntimeWrappedException(e);
        }
    }

    // Javadoc inherited from the superclass
    public void resetCredentials() {
        // Clears only the shared credentials; credentials set for individual threads are
        // untouched.
        this.creds = null;
        if (this.currentProvider != null) {
            try {
                // Any exception from the provider, including a load failure, is rethrown wrapped.
                this.currentProvider.getInstance().resetContexts(null);
            }
            catch (Exception e) {
                throw new org.garnetor.util.RuntimeWrappedException(e);
            }
        }
    }

    // Javadoc inherited from the superclass
    public String[] getProviders() {
        // Returns the field's own array, null if nothing was configured or registered.
        // registerProvider swaps in a new array instead of changing this one, so arrays returned
        // earlier keep their old contents.
        return this.providerNames;
    }

    // Javadoc inherited from the superclass
    public void registerProvider(String providerName,
                                 String internalName) {
        // Names are unique across configured and registered providers.
        if (this.providers.containsKey(providerName)) {
            throw new RuntimeException("Provider " + providerName +
                                       " already registered");
        }
        if (this.providerNames == null) {
            this.providerNames = new String[0];
        }
        String[] tmp = new String[this.providerNames.length + 1];
        System.arraycopy(this.providerNames, 0, tmp, 0,
                         this.providerNames.length);
        tmp[tmp.length - 1] = providerName;
        this.providerNames = tmp;
        // Only the class name is stored; the class is not loaded until the provider is first used.
        this.providers.put(providerName,
                           new Provider(providerName, internalName));
    }


    // Javadoc inherited from the superclass
    public Properties getProviderProperties(String providerName)
        throws NoSuchProviderException {
        Provider p = (Provider)this.providers.get(providerName);
        if (p == null) {
            throw new NoSuchProviderException("Provider " + providerName +
                                              " cannot be found");
        }
        return p.getInstance().getProperties();
    }

    // Javadoc inherited from the superclass
    public String getCurrentProvider() {

        // Throws instead of returning null when no provider is current.
        if (this.currentProvider == null) {
            throw new RuntimeException("No default provider configured");
        }

        return this.currentProvider.name;
    }

    // Javadoc inherited from the superclass
    public void setCurrentProvider(String name)
        throws NoSuchProviderException {

        Provider p = null;
        // The name is checked before anything changes, so an unknown name leaves the current
        // provider active. A null name deactivates the current provider without choosing another.
        if (name != null) {
            p = (Provider)this.providers.get(name);
            if (p == null) {
                throw new NoSuchProviderException("Provider " + name +
                                                  " not found");
            }
        }
        // Order matters: the old provider is told it is no longer current before the field
        // changes, and the new one is told afterwards.
        if (this.currentProvider != null) {
            this.currentProvider.getInstance().unsetCurrent(null);
        }
        this.currentProvider = p;
        if (this.currentProvider != null) {
            this.currentProvider.getInstance().setCurrent(null);
        }
    }

    // Javadoc inherited from the superclass
    public void setCurrentProvider(String name, Map parameters)
        throws NoSuchProviderException  {

        Provider p = null;
        if (name != null) {
            p = (Provider)this.providers.get(name);
            if (p == null) {
                throw new NoSuchProviderException("Provider " + name +
                                                  " not found");
            }
        }
        // Same sequence as the one-argument form, passing parameters to both unsetCurrent and
        // setCurrent.
        if (this.currentProvider != null) {
            this.currentProvider.getInstance().unsetCurrent(parameters);
        }
        this.currentProvider = p;
        if (this.currentProvider != null) {
            this.currentProvider.getInstance().setCurrent(parameters);
        }
    }

    // Javadoc inherited from the superclass
    public ClientSecurityProvider getProvider(String name)
        throws NoSuchProviderException  {

        Provider p = (Provider)this.providers.get(name);
        if (p == null) {
            throw new NoSuchProviderException("Provider " + name +
                                              " not found");
        }
        return p.getInstance();
    }
    
    /**
     * Turns the checked ClassNotFoundException into an Error so it can be used inside a field
     * initialisation expression.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
