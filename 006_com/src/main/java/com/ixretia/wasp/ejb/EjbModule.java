/*
 * Wasp module that sets up a JNDI context for EJB web services and registers an
 * EjbRegistryListener with the service manager. The first load in the JVM reads the JNDI-name
 * policy and JNDI properties from the "ejb_webservice" configuration into static fields. Static
 * helpers parse names of the form "jndi:<jndiName>[:<homeClass>]" and look up and narrow EJB
 * homes, with each lookup gated by nameCheck. Until initModule has run, nameCheck allows every
 * name. destroy undoes load's registration and closes the context.
 */
package com.ixretia.wasp.ejb;

import com.ixretia.wasp.ServiceManagerImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.ejb.EJBHome;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.garnetor.util.RuntimeWrappedException;
import org.garnetor.wasp.Context;
import org.garnetor.wasp.Module;
import org.garnetor.wasp.WaspInternalException;

/**
 * Wasp module, that holds common functionality for other Wasp EJB modules
 */

public class EjbModule implements Module {

    private ServiceManagerImpl serviceManager = null;
    public static final String JNDI_SCHEMA = "jndi";
    /**
     * Null when context creation failed; load then registers no listener and destroy does nothing.
     */
    private InitialContext ctx;
    private EjbRegistryListener ejbRegistryListener = null;

    public void load(Configurable cfg) throws WaspInternalException {
        // The static initialized flag, guarded by the EjbModule class lock, makes the policy load
        // once for all module instances.
        synchronized (ejbModuleClass != null ? ejbModuleClass : (ejbModuleClass = classForName("com.ixretia.wasp.ejb.EjbModule"))) {
            if (!initialized) {
                initModule();
                initialized = true;
            }
        }
        try {
            // Configured properties are used when present; otherwise the default JNDI environment
            // applies.
            Hashtable properties = getJndiProperties();
            if (properties != null) {
                ctx = new InitialContext(properties);
            } else {
                ctx = new InitialContext();
            }
        } catch (NamingException e) {
            ctx = null;
            return;
        }

        if (ctx == null) return;

        // The service manager is fetched under the registry interface name and cast to its
        // implementation type.
        serviceManager = (ServiceManagerImpl) Context.getInstance("org.ixretia.wasp.webservice.IRegistry");
        // The listener receives the shared context and the configured mapping-extension flag.
        ejbRegistryListener = new EjbRegistryListener(ctx, generateExt);
        serviceManager.addServiceManagerListener(ejbRegistryListener);
    }

    private static Hashtable getJndiProperties() {
        return jndiProperties;
    }

    public void init() throws WaspInternalException {
    }

    public void destroy() {
        if (ctx == null) return;
        serviceManager.removeServiceManagerListener(ejbRegistryListener);
        try {
            ctx.close();
        } catch (NamingException e) {}
    }

    /**
     * Takes the name and parses its parts and returns Class name part or null if missing
     **/
    public static String parseClass(String name) {
        // Has provider?
        int pos = name.indexOf(':');
        // Without a colon there is no schema, so there is no class part.
        if (pos == -1)
            return null;

        // Everything after the second colon is the class, e.g. "jndi:ejb/Calc:x.CalcHome" gives
        // "x.CalcHome"; "jndi:ejb/Calc" gives null.
        int secPos = name.indexOf(':', pos + 1);
        if (secPos == -1)
            return null;

        String className = name.substring(secPos + 1, name.length());
        return className;
    }

    /**
     * Takes the name and parses its parts and returns JNDI name part or null if the schema is not jndi
     **/
    public static String parseName(String name) {
        // Has provider?
        int pos = name.indexOf(':');
        if (pos == -1)
            return null;

        // jndi ?
        String schema = name.substring(0, pos);
        // The schema is compared case-insensitively, so "JNDI:ejb/Calc" is accepted.
        if ((schema == null) || (!schema.equalsIgnoreCase(JNDI_SCHEMA))) {
            return null;
        }

        // Need to take next : after schema
        int secPos = name.indexOf(':', pos + 1);

        String jndiName = null;
        // "jndi:ejb/Calc" gives "ejb/Calc"; "jndi:ejb/Calc:x.H" also gives "ejb/Calc".
        if (secPos == -1) {
            jndiName = name.substring(pos + 1, name.length());
        } else {
            jndiName = name.substring(pos + 1, secPos);
        }
        return jndiName;
    }

    /**
     * Looks up the EJB home in the given context and returns it
     *
     * @param name
     * @param ctx
     * @return EJBHome
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     */
    public static javax.ejb.EJBHome lookupEjb(String name, javax.naming.Context ctx) throws ClassNotFoundException, IllegalAccessException {
        // Returns null for non-jndi names. Otherwise it resolves the narrowing class (the named
        // class, or EJBHome by default), applies the name policy, looks up the name and narrows
        // the result. A missing class throws RuntimeWrappedException, a policy rejection throws
        // IllegalAccessException, and a naming failure throws ClassNotFoundException.
        String jndiName = parseName(name);
        if (jndiName == null)
            return null;
        String className = parseClass(name);
        Class ejbHome;
        if (className != null) {
            try {
                ejbHome = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new RuntimeWrappedException("Class '" + className + "' not found on classpath!");
            }
        } else {
            ejbHome = (ejbHomeClass != null ? ejbHomeClass : (ejbHomeClass = classForName("javax.ejb.EJBHome")));
        }

        if (!nameCheck(jndiName)) {
            throw new IllegalAccessException("Server is not allowed to lookup this JNDI object!");
        }

        Object obj = null;

        try {
            obj = ctx.lookup(jndiName);
        } catch (NamingException e) {
            throw new ClassNotFoundException("Cannot lookup EJB with name " + jndiName + " : " + e.getMessage());
        }

        // Try to convert
        obj = PortableRemoteObject.narrow(obj, ejbHome);
        // Narrowing converts a remote stub to the requested interface type before the cast.
        return (javax.ejb.EJBHome)obj;
    }

    // JNDI name policy
    private static boolean doCheck = false;
    private static List includePatterns = new ArrayList();
    private static List excludePatterns = new ArrayList();
    private static Hashtable jndiProperties = null;

    /**
     * Exact names, matched before any prefix.
     */
    private static Set includes = new HashSet();
    private static Set excludes = new HashSet();
    /**
     * Stays true unless the configuration says otherwise or reading the setting fails.
     */
    private static boolean generateExt = true;
    private static boolean initialized = false;

    public static void initModule() {
        Configurator cfgr = (Configurator)Context.getInstance("org.garnetor.config.Configurator");
        // Without this configuration, doCheck stays false, nameCheck allows every name, and JNDI
        // properties stay null.
        Configurable cfg = Configurator.getConfigurable("EJBServiceConfig", "ejb_webservice");

        if (cfg != null) {

            doCheck = true;
            EjbModuleConfiguration jscfg = (EjbModuleConfiguration) cfg.narrow
                     (ejbModuleConfigurationClass != null ? ejbModuleConfigurationClass :
                      (ejbModuleConfigurationClass = classForName("com.ixretia.wasp.ejb.EjbModuleConfiguration")));

            String[] includeA = jscfg.getIncludes();
            if ((includeA != null) && (includeA.length > 0)) {
                for (int i = 0; i < includeA.length; i++) {
                    // Entries ending in '*' become prefix patterns; all others must match exactly.
                    if (includeA[i].endsWith("*"))
                        includePatterns.add(includeA[i].substring(0, includeA[i].length() - 1));
                    else
                        includes.add(includeA[i]);
                }
            }

            String[] excludeA = jscfg.getExcludes();
            if ((excludeA != null) && (excludeA.length > 0)) {
                for (int i = 0; i < excludeA.length; i++) {
                    if (excludeA[i].endsWith("*"))
                        excludePatterns.add(excludeA[i].substring(0, excludeA[i].length() - 1));
                    else
                        excludes.add(excludeA[i]);
                }
            }

            EjbModuleConfiguration.PropertyConf[] propertyConfs = jscfg.getProperties();
            if (propertyConfs != null) {
                // Hashtable rejects nulls, so a property without a name or a value throws
                // NullPointerException.
                jndiProperties = new Hashtable();
                for (int i = 0; i < propertyConfs.length; i++) {
                    EjbModuleConfiguration.PropertyConf propertyConf = propertyConfs[i];
                    jndiProperties.put(propertyConf.getPropertyName(),
                                       propertyConf.getPropertyValue());
                }
            }

            try {
                // Any Throwable while reading the flag falls back to the default true.
                generateExt = jscfg.getJavaMappingExtension();
            } catch (Throwable ignore) {
                generateExt = true;
            }
        }
    }

    /**
     * Rules apply in this order: exact include, exact exclude, include prefix, exclude prefix,
     * then allow. With exclude "ejb/B" and include prefix "ejb/", the name "ejb/B" is denied,
     * "ejb/A" is allowed, and "other" is allowed by default.
     */
    public static boolean nameCheck(String name) {
        if (doCheck) {

            // Includes
            if (includes.contains(name))
                return true;

            // Excludes
            if (excludes.contains(name))
                return false;

            // Pattern include
            Iterator includePI = includePatterns.iterator();
            while (includePI.hasNext()) {
                String pattern = (String)includePI.next();
                if (name.startsWith(pattern))
                    return true;
            }

            // Pattern exclude
            Iterator excludePI = excludePatterns.iterator();
            while (excludePI.hasNext()) {
                String pattern = (String)excludePI.next();
                if (name.startsWith(pattern))
                    return false;
            }
        }

        return true;
    }

    /**
     * substitute for Class.forName
     *
     * @param className
     * @return the specified class
     * @throws NoClassDefFoundError instead of ClassNotFoundException
     */
    static Class classForName(String className) {
        // Throws NoClassDefFoundError instead, so callers inside field initializers and lock
        // expressions need no try block.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * cached class references
     */
    static Class ejbModuleClass;
    /**
     * Filled on first use in lookupEjb and reused afterwards.
     */
    static Class ejbHomeClass;
    /**
     * Filled when initModule first narrows the configuration.
     */
    static Class ejbModuleConfigurationClass;
}
