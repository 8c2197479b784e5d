package org.garnetor.xml.security;

/**
 * A failure while creating or verifying an XML signature.
 */
public class SignatureException extends Exception {

    public SignatureException(String message) {
        super(message);
    }

    public SignatureException(String message, Throwable cause) {
        super(message, cause);
    }
}
