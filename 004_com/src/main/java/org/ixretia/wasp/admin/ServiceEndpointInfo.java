package org.ixretia.wasp.admin;

import java.io.Serializable;

/** A service endpoint and whether the debug interceptor is on it. */
public class ServiceEndpointInfo implements Serializable {
    public ServiceEndpoint serviceEndpoint;
    public boolean debug;

    public ServiceEndpointInfo() {
    }

    public ServiceEndpointInfo(ServiceEndpoint serviceEndpoint, boolean debug) {
        this.serviceEndpoint = serviceEndpoint;
        this.debug = debug;
    }

    public String toString() {
        return "[serviceEndpoint: " + serviceEndpoint + "; debug: " + debug + "]";
    }
}
