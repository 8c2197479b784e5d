package com.ixretia.wsm.exceptions;

/**
 * Indicates that a proxy is not deployed yet, when it is expected it should be.
 */
public class ProxyNotDeployedException extends Exception {

    /**
     * For "/echo" the message reads "proxy at /echo is not deployed".
     */
    public ProxyNotDeployedException(final String proxyPath) {
        super("proxy at " + proxyPath + " is not deployed");
    }
}
