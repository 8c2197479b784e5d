package com.ixretia.wsm.assertions.container;

/**
 * A policy file that cannot be read or parsed.
 */
public class FileFormatException extends Exception {

    public FileFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
