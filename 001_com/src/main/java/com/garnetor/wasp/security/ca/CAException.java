package com.garnetor.wasp.security.ca;

/**
 * A certificate request that the CA refuses or cannot serve.
 */
public class CAException extends Exception {
    public CAException(String message) {
        super(message);
    }
}
