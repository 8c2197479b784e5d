package com.ixretia.wsm.assertions;

/**
 * An assertion whose settings cannot be put into effect on this server.
 */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message) {
        super(message);
    }

    public InvalidConfigurationException(Throwable cause) {
        super(cause);
    }
}
