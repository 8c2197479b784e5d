package com.ixretia.wsm.host.structures;

/**
 * Exception raised when error on the server happened during configuration.
 */
public class ProxyServiceException extends Exception {
    /**
     * Carries only a message; no underlying cause is attached.
     */
    public ProxyServiceException(String message) {
        super(message);
    }
}
