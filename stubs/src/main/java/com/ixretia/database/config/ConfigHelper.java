// Stand-in for the host database layer: finds a section of the server configuration,
// written <config name="NAME">.
package com.ixretia.database.config;

import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;

public final class ConfigHelper {
    private ConfigHelper() {
    }

    /** Configuration files added by addConfig, by name (the file name without extension). */
    private static final java.util.Map added = new java.util.HashMap();

    /**
     * Adds the configuration file dir/file (its root element is the section); it is found by
     * the file name without extension, before the sections of the server configuration.
     */
    public static synchronized void addConfig(String dir, String file) throws ConfigurationException {
        java.io.File f = new java.io.File(dir, file);
        java.util.Map location = new java.util.HashMap();
        if (f.isFile()) {
            location.put("wasp.location", dir);
            location.put("wasp.config.location", file);
        } else {
            // a server without the file in its folder: the one shipped on the class path, as
            // FOLDER/FILE (e.g. conf/governor.xml)
            String resource = f.getAbsoluteFile().getParentFile().getName() + "/" + file;
            if (ConfigHelper.class.getClassLoader().getResource(resource) == null)
                throw new ConfigurationException("No configuration file " + f);
            location.put("wasp.config.location", resource);
        }
        com.garnetor.config.xml.XMLConfigurator configurator = new com.garnetor.config.xml.XMLConfigurator();
        configurator.init(location);
        String name = file.indexOf('.') > 0 ? file.substring(0, file.lastIndexOf('.')) : file;
        added.put(name, new com.garnetor.config.xml.XMLConfigurable(configurator.getDocument().getDocumentElement(),
                f.getAbsoluteFile().getParentFile().toURI().toString(), configurator, false, null));
    }

    public static Configurable getConfigurable(String name) throws ConfigurationException {
        synchronized (ConfigHelper.class) {
            if (added.containsKey(name))
                return (Configurable) added.get(name);
        }
        Configurable c = Configurator.getConfigurable("config", name);
        if (c == null)
            throw new ConfigurationException("No configuration section " + name);
        return c;
    }
}
