/*
 * Mutable holder pairing a proxy path with its DOM configuration element.
 */
package com.ixretia.wsm.host.structures;

import org.w3c.dom.Element;

/**
 * Simple pair structure  (proxy path, proxy configuration);
 */
public class ProxyPathConfigPair {
    public Element config;
    public String proxyPath;

    public ProxyPathConfigPair(String proxyPath, Element config) {
        this.config = config;
        this.proxyPath = proxyPath;
    }

    /**
     * Leaves both fields null until they are assigned directly.
     */
    public ProxyPathConfigPair() {
    }

}
