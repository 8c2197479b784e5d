/*
 * Tagged union holding one per-proxy outcome of configProxies: either the applied config element
 * or one of two problem types. The discriminator records which choice was last set, and each
 * setter updates it. Getters return their field whatever the discriminator says, so read
 * getDiscriminator before choosing a getter.
 */
package com.ixretia.wsm.host.structures;

import org.w3c.dom.Element;

/**
 * Union for configProxies method.
 * The discriminator tells which of the values is set.
 */
public class ProxyPathConfigResponsePairChoice {

    public static final int DISC_CONFIGRESPONSE = 0;

    public static final int DISC_PROXYNOTDEPLOYEDPROBLEM = 1;

    public static final int DISC_PROXYSERVICEPROBLEM = 2;

    private Element configResponse;

    private ProxyNotDeployedProblem proxyNotDeployedProblem;

    private ProxyServiceProblem proxyServiceProblem;

    private int disc;

    /**
     * Leaves disc at 0 with every field null.
     */
    public ProxyPathConfigResponsePairChoice() {
    }

    /**
     * Casts value by _which, so a mismatched type throws ClassCastException; a _which outside 0-2
     * stores the tag but no value.
     */
    public ProxyPathConfigResponsePairChoice(int _which, Object value) {
        disc = _which;
        if (_which == 0) {
            configResponse = (Element) value;
        }

        if (_which == 1) {
            proxyNotDeployedProblem = (ProxyNotDeployedProblem) value;
        }

        if (_which == 2) {
            proxyServiceProblem = (ProxyServiceProblem) value;
        }
    }

    public Element getConfigResponse() {
        return configResponse;
    }

    public void setConfigResponse(Element _val) {
        disc = 0;
        configResponse = _val;
    }

    public ProxyNotDeployedProblem getProxyNotDeployedProblem() {
        return this.proxyNotDeployedProblem;
    }

    /**
     * Setting a different choice does not clear fields set earlier.
     */
    public void setProxyNotDeployedProblem(ProxyNotDeployedProblem _val) {
        disc = 1;
        proxyNotDeployedProblem = _val;
    }

    public ProxyServiceProblem getProxyServiceProblem() {
        return this.proxyServiceProblem;
    }

    public void setProxyServiceProblem(ProxyServiceProblem _val) {
        disc = 2;
        proxyServiceProblem = _val;
    }

    public int getDiscriminator() {
        return disc;
    }
}
