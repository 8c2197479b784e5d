/*
 * Starts and stops the server security subsystem as a pluggable module. load reads bundled
 * defaults from security.properties and the global "securityPreferences"/"main" entry, copies its
 * properties into a local set and into system properties, installs any dynamically named JCA
 * providers and configures the protected store and its property serializers. It then initializes
 * the security Config, builds the updateable policy singleton and feeds it into the access
 * controller singleton. Finally it registers InitializeSecurityListener with the endpoint registry
 * and installs XML signature support, WaspSecurity and the client listener. destroy tears down the
 * protected store and policy in turn, logging and continuing past each failure.
 */
package com.garnetor.wasp.security.server;

import com.garnetor.debug.Category;
import com.garnetor.wasp.InitialReferencesRegistrar;
import com.garnetor.wasp.config.SecurityModuleConfig;
import com.garnetor.wasp.security.util.PropertyUtils;
import com.garnetor.xml.security.SignatureFactoryImpl;
import com.garnetor.xml.security.SignatureImpl;
import com.ixretia.security.SecurityClientListener;
import com.ixretia.security.WaspSecurityImpl;
import com.ixretia.wasp.webservice.RegistryImpl;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.Properties;

import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.garnetor.security.Config;
import org.garnetor.security.pstore.NotificationListener;
import org.garnetor.security.pstore.PStore;
import org.garnetor.security.pstore.PropertySerializer;
import org.garnetor.util.RuntimeWrappedException;
import org.garnetor.wasp.Context;
import org.garnetor.wasp.Module;
import org.garnetor.wasp.WaspSecurity;
import org.ixretia.security.policy.UpdateablePolicy;
import org.ixretia.security.policy.WASPAccessController;
import org.ixretia.wasp.webservice.Registry;

public class SecurityModule implements Module {

    private static final Category dbg = Category.getCategory("com.garnetor.wasp.security.server.SecurityModule");

    /**
     * Name of the property whose value lists provider class names to install at startup, looked up
     * both in system properties and in the module's own properties.
     */
    public static final String DYNAMIC_SECURITY_PROVIDERS = "DynamicSecurityProviders";

    public void load(Configurable config) {

        Configurator configurator
                = (Configurator) Context.getInstance("org.garnetor.config.Configurator");

        // The argument passed to load is replaced, so the module always reads the global
        // "securityPreferences"/"main" entry.
        config = configurator.getConfigurable("securityPreferences", "main");

        dbg.info("SecurityModule starts.");

        try {
            // PStore init parameters container
            Properties props = new Properties();
            // The bundled defaults are read through this class's own class loader. If the resource
            // is missing, load fails and the outer handler wraps the error.
            java.io.InputStream propsIn = ((securityModuleClass == null)
                    ? (securityModuleClass = loadClass("com.garnetor.wasp.security.server.SecurityModule"))
                    : (securityModuleClass))
                    .getClassLoader()
                    .getResourceAsStream("com/garnetor/wasp/security/server/security.properties");
            try {
                props.load(propsIn);
            } finally {
                if (propsIn != null) {
                    propsIn.close();
                }
            }


            SecurityModuleConfig sc = (SecurityModuleConfig) config.narrow((securityModuleConfigClass == null)
                    ? (securityModuleConfigClass = loadClass("com.garnetor.wasp.config.SecurityModuleConfig"))
                    : (securityModuleConfigClass));


            Properties myProps = new Properties();

            // The configured properties are expanded into a module-local set and also into the
            // JVM-wide system properties.
            PropertyUtils.loadPropertiesWithExpand(sc.getProperties(), myProps);
            PropertyUtils.loadPropertiesWithExpand(sc.getProperties(), System.getProperties());



            // System properties are checked first, then the module-local set, and each non-empty
            // value is installed.
            String dynamicSecProviders = System.getProperty(DYNAMIC_SECURITY_PROVIDERS);

            if (dynamicSecProviders != null && dynamicSecProviders.length() > 0) {
                loadDynamicSecurityProvider(dynamicSecProviders);
            }


            dynamicSecProviders = myProps.getProperty(DYNAMIC_SECURITY_PROVIDERS);

            if (dynamicSecProviders != null && dynamicSecProviders.length() > 0) {
                loadDynamicSecurityProvider(dynamicSecProviders);
            }


            // merge properties in config to init params
            if (sc.getPStoreInitParams() != null) {
                // Config-file store parameters are added to the bundled defaults, replacing any
                // keys with the same name.
                PropertyUtils.loadPropertiesWithExpand(sc.getPStoreInitParams().getProperties(), props);


                // property serializer init

                SecurityModuleConfig.PropertySerializer[] propSers = sc.getPStoreInitParams().getPropertySerializers();

                if (propSers != null && propSers.length > 0) {
                    // keys and instances are index-aligned. A serializer that fails to construct
                    // leaves null at its index in both arrays.
                    PropertySerializer[] instances = new PropertySerializer[propSers.length];
                    String[] keys = new String[propSers.length];

                    for (int i = 0; i < propSers.length; i++) {
                        PropertySerializer instance = constructPropertySerializer(propSers[i]);
                        if (instance != null) {
                            instances[i] = instance;
                            keys[i] = propSers[i].getSerializerName();
                        }
                    }
                    PStore.setAdditionalPropertySerializers(keys, instances);
                }
            }








            // A RuntimeException here is taken to mean Config is already set up. It is only
            // logged, and startup continues.
            try {
                Config.init(props, ((securityModuleClass == null)
                        ? (securityModuleClass = loadClass("com.garnetor.wasp.security.server.SecurityModule"))
                        : (securityModuleClass)).getClassLoader());
            } catch (RuntimeException e) {
                dbg.warn("Security config already initialized", e);
            }


            // PolicyImpl
            java.util.HashMap map = new java.util.HashMap(11, 0.75f);

            if (sc.getUpdateablePolicy() != null) {
                PropertyUtils.loadPropertiesWithExpand(sc.getUpdateablePolicy().getProperties(), map);
                map.put("wasp.policy.impl", sc.getUpdateablePolicy().getProviderClass());
            }


            if (map.get("wasp.policy.impl") == null) {
                map.put("wasp.policy.impl", "org.ixretia.security.policy.AcceptingUpdateablePolicy");
            }


            UpdateablePolicy policy = null;

            try {
                policy = UpdateablePolicy.initSingleton(map);
            } catch (SecurityException e) {
                // When the policy singleton already exists, load returns at this point. The access
                // controller, store warmup, registry listener, signature factory,
                // WaspSecurity.init and client listener are then all skipped.
                if ("Singleton of WASPAccessController is already initialized!".equals(e.getMessage())) {
                    dbg.warn("Singleton of WASPAccessController is already initialized!");
                    return;
                } else {
                    throw e;
                }
            }



            // AccessController
            map.clear();

            if (sc.getAccessController() != null) {
                PropertyUtils.loadPropertiesWithExpand(sc.getAccessController().getProperties(), map);
                map.put("wasp.ac.impl", sc.getAccessController().getProviderClass());
            }

            if (map.get("wasp.ac.impl") == null) {
                map.put("wasp.ac.impl", "com.ixretia.security.policy.PolicyAccessController");
            }

            map.put("wasp.ac.policy.instance", policy);

            WASPAccessController.initSingleton(map);



            // warmup
            if (sc.getPStoreInitParams() != null) {
                try {
                    // Opening the store with a null password runs its setup now. Only after it
                    // opens is the source-file system property removed. Any failure is logged and
                    // startup goes on.
                    PStore.getInstance(null);
                    // unset config property
                    if (java.lang.System.getProperty("pstore.source.config.file") != null) {
                        try {
                            java.lang.System.getProperties().remove("pstore.source.config.file");
                        } catch (Exception e) {
                            dbg.error("Unable to unset 'pstore.source.config.file' system property!");
                        }
                    }
                } catch (Exception e) {
                    dbg.error("Unable to initialize protected store with null password", e);
                }
            }


            // Unlike the warmup above, this store lookup is not guarded locally, so a failure here
            // aborts load through the outer handler.
            if (policy instanceof NotificationListener) {
                PStore.getInstance(null).getUserStore().addNotificationListener((NotificationListener) policy);
            }



            // warmup
            try {
                // Asking for an entry forces the JAAS configuration to be loaded now. A failure is
                // logged only at debug level.
                javax.security.auth.login.Configuration.getConfiguration().getAppConfigurationEntry("");
            } catch (Exception e) {
                dbg.debug("Unable to initialize JAAS Config", e);
            }

            RegistryImpl registry = (RegistryImpl) Context.getInstance("org.ixretia.wasp.webservice.IRegistry");
            // Each endpoint published after this point gets its security configured by
            // InitializeSecurityListener.onPublish.
            registry.addListener(new InitializeSecurityListener());
        } catch (Exception e) {
            // Any checked or runtime failure in the steps above surfaces as one
            // RuntimeWrappedException.
            throw new RuntimeWrappedException("Cannot initialize security module", e);
        }


        // These registrations run only if the try block finished normally, and not after the early
        // return for an existing policy singleton.
        InitialReferencesRegistrar.addInitialReference("XML_SIGNATURE_FACTORY", new SignatureFactoryImpl());
        SignatureImpl.initSignature();

        WaspSecurity.init(new WaspSecurityImpl());

        Registry.addListener(new SecurityClientListener());


    }

    /**
     * Names are split on spaces and semicolons, so "a.B;c.D e.F" yields three classes. Each is
     * created with its no-argument constructor and added after the existing providers. A failing
     * name is logged and the rest are still tried.
     */
    private void loadDynamicSecurityProvider(String providers) {
        java.util.StringTokenizer st = new java.util.StringTokenizer(providers, " ;");

        while (st.hasMoreTokens()) {
            String providerName = st.nextToken();
            try {
                java.security.Security.addProvider(
                        (java.security.Provider) Class.forName(providerName).newInstance()
                );
            } catch (Exception e) {
                dbg.warn("runtime adding security provider " + providerName + " failed");
            }
        }
    }


    public void init() {
    }

    /**
     * Each teardown step has its own handler, so a failing store destroy does not stop the policy
     * teardown. nextDestroy runs in every case.
     */
    public void destroy() {
        try {
            PStore.getInstance(null).destroy();
        } catch (Exception e) {
            dbg.warn("Unable to destroy PStore", e);
        }
        try {
            UpdateablePolicy.getUpdateablePolicy().destroy();
        } catch (Exception e) {
            dbg.warn("Unable to destroy UpdatablePolicy", e);
        }
        org.garnetor.security.ReinitHelper.nextDestroy();
    }


    /**
     * Returns null when no class is named or construction fails. load then leaves that serializer
     * slot null.
     */
    private static PropertySerializer constructPropertySerializer(SecurityModuleConfig.PropertySerializer configEntry) {
        if (configEntry.getProviderClass() == null) {
            return null;
        }

        try {

            Class cl = Class.forName(configEntry.getProviderClass());

            // With no properties, the no-argument constructor is used. Otherwise a constructor
            // taking a Map of the expanded properties is tried, and if the class has none it falls
            // back to the no-argument constructor.
            if (configEntry.getProperties() == null || configEntry.getProperties().length == 0) {
                // invoke No Param constructor
                return (PropertySerializer) cl.newInstance();
            } else {
                try {
                    // create a map for properties

                    Map map = new java.util.HashMap(configEntry.getProperties().length * 2 + 1);

                    PropertyUtils.loadPropertiesWithExpand(configEntry.getProperties(), map);

                    // invoke Constructor with Map as parameter
                    Constructor constr = cl.getConstructor(mapClass == null ? (mapClass = loadClass("java.util.Map")) : mapClass);

                    return (PropertySerializer) constr.newInstance(map);
                } catch (NoSuchMethodException nsme) {
                    dbg.warn("Unable to construct property serializer with parameters, class " + configEntry.getProviderClass());
                    dbg.warn("Trying to construct property serializer with no parameters");
                    // ignore - we gonna use No param constructor
                    return (PropertySerializer) cl.newInstance();
                }
            }
        } catch (Exception e) {
            // returns null
            dbg.error("Unable to instantiate property serilizer, class: " + configEntry.getProviderClass(), e);
            return null;
        }
    }



    /**
     * Same lazy class lookup as in InitializeSecurityListener. A missing class becomes
     * NoClassDefFoundError, which load's catch (Exception) does not wrap.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Caches for loadClass results, filled on first use by the conditional expressions that
     * reference them.
     */
    static Class mapClass;
    static Class securityModuleClass;
    static Class securityModuleConfigClass;
}
