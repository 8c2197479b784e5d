package com.ixretia.wsm.host.structures;

/**
 * Exception thrown during the proxy publishing in #publishProxy method.
 */
public class ProxyPublisherException extends Exception {
    /**
     * Carries only a message; no underlying cause is attached.
     */
    public ProxyPublisherException(String message) {
        super(message);
    }
}
