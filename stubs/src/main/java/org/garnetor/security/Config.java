// Stand-in for the host security runtime's configuration: the security properties given at
// start (protected store sources, JAAS login modules). It installs a JAAS configuration in
// which each entry "jaas.<LoginContextName>=<LoginModule class> [option=value ...][; ...]"
// names the (required) modules of that login context.
package org.garnetor.security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/**
 * Keeps one copy of the security properties, set once by init until reset clears it. It installs a
 * JAAS Configuration that answers each "jaas." login context with its modules, all REQUIRED, and
 * sends any other name to the earlier configuration.
 */
public class Config {
    private static Properties properties;
    private static ClassLoader classLoader;
    private static String id;

    public static synchronized void init(Properties props, ClassLoader loader) {
        if (properties != null)
            throw new IllegalStateException("Security config already initialized");
        properties = new Properties();
        properties.putAll(props);
        classLoader = loader;
        id = "wasp-security-" + Long.toHexString(System.nanoTime());
        final Map entries = new HashMap();
        for (Object k : properties.keySet()) {
            String key = (String) k;
            if (!key.startsWith("jaas."))
                continue;
            List list = new ArrayList();
            for (String module : properties.getProperty(key).split(";")) {
                String[] words = module.trim().split("\\s+");
                if (words[0].length() == 0)
                    continue;
                Map options = new HashMap();
                for (int i = 1; i < words.length; i++) {
                    int eq = words[i].indexOf('=');
                    if (eq > 0)
                        options.put(words[i].substring(0, eq), words[i].substring(eq + 1));
                }
                list.add(new AppConfigurationEntry(words[0], AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options));
            }
            entries.put(key.substring(5), list.toArray(new AppConfigurationEntry[0]));
        }
        final Configuration parent = safeConfiguration();
        Configuration.setConfiguration(new Configuration() {
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                AppConfigurationEntry[] e = (AppConfigurationEntry[]) entries.get(name);
                return e != null || parent == null ? e : parent.getAppConfigurationEntry(name);
            }
        });
    }

    private static Configuration safeConfiguration() {
        try {
            return Configuration.getConfiguration();
        } catch (SecurityException e) {
            return null;
        }
    }

    static synchronized void reset() {
        properties = null;
    }

    public static synchronized String getProperty(String name) {
        return properties == null ? null : properties.getProperty(name);
    }

    public static ClassLoader getClassLoader() {
        return classLoader != null ? classLoader : Config.class.getClassLoader();
    }

    /** The identity of this security runtime instance. */
    public static synchronized String getId() {
        return id;
    }
}
