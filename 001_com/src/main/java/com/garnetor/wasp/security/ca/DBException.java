package com.garnetor.wasp.security.ca;

/**
 * A failure of the CA's certificate files.
 */
public class DBException extends Exception {
    public DBException(String message) {
        super(message);
    }
}
