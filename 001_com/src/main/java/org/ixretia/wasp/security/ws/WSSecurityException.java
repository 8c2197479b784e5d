package org.ixretia.wasp.security.ws;

/**
 * A WS-Security failure, carrying the wsse fault code (for example "wsse:InvalidSecurity") that
 * is reported to the peer. Unchecked, because token SPI methods that declare nothing throw it.
 */
public class WSSecurityException extends RuntimeException {

    private final String faultCode;

    public WSSecurityException(Throwable cause) {
        this("wsse:InvalidSecurity", cause);
    }

    public WSSecurityException(String faultCode, String message) {
        super(message);
        this.faultCode = faultCode;
    }

    public WSSecurityException(String faultCode, Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.faultCode = faultCode;
    }

    /** The wsse fault code; null when none was given. */
    public String getFaultCode() {
        return faultCode;
    }
}
