/*
 * Mutable holder pairing a deployed proxy's path with the web service URL it is bound to.
 */
package com.ixretia.wsm.host.structures;

/**
 * Simple pair structure for results of getAllProxyWsPairs.
 */
public class ProxyPathServiceUrlPair {
    public String proxyPath;
    public String serviceUrl;

    public ProxyPathServiceUrlPair(String proxyPath, String serviceUrl) {
        this.proxyPath = proxyPath;
        this.serviceUrl = serviceUrl;
    }

    /**
     * Leaves both fields null.
     */
    public ProxyPathServiceUrlPair() {
    }
}
