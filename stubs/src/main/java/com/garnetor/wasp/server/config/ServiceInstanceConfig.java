// Stand-in for the host server runtime: configuration view of a deployed service instance
// (section "ServiceInstance" named by the encoded instance name).
package com.garnetor.wasp.server.config;

public interface ServiceInstanceConfig {
    String getName();

    boolean isDisabled();

    void setDisabled(boolean disabled);
}
