// Stand-in for the host server runtime: configuration view of the service manager (registry),
// preference "Registry".
package com.garnetor.wasp.server.config;

public interface ServiceManagerConfig {
    int getDefaultServiceTTL();

    void setDefaultServiceTTL(int ttl);
}
