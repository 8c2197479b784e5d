// Stand-in for the host runtime's configuration store.
package org.garnetor.config;

import java.util.Map;

public interface IConfigurator {
    /** Loads the configuration named by "wasp.config.location" under "wasp.location". */
    void init(Map properties);

    /** The section of that type (element name) and name (attribute "name"), or null. */
    Configurable getConfigurable(String type, String name);

    /** The sections of that type directly under the root. */
    Configurable[] getTopEntries(String type);

    /** A section that belongs to no stored configuration. */
    Configurable newRuntimeConfigurable();

    /** Writes the configuration back where it came from. */
    void flush();
}
