package com.ixretia.wsm.host.structures;

/**
 * Exception signaling that non-existing proxy was called.
 */
public class ProxyNotDeployedException extends Exception {
    /**
     * Carries only a message; no underlying cause is attached.
     */
    public ProxyNotDeployedException(String message) {
        super(message);
    }
}
