package com.ixretia.wsm.host.structures;

/**
 * Pair of proxy path and result (ProxyConfig or the possible problem).
 */
public class ProxyPathConfigResponsePair {
    public String proxyPath;
    /**
     * Read the choice's discriminator before taking its result or problem.
     */
    public ProxyPathConfigResponsePairChoice proxyPathConfigResponsePairChoice;
}
