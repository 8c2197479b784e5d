// Stand-in for the host server runtime: configuration view of the configuration store itself
// (preference "ConfigStore"): which configurator class keeps the configuration, and where.
package com.garnetor.config.xml;

public interface ConfigStoreConfig {
    String getConfiguratorClass();

    String getLocation();
}
