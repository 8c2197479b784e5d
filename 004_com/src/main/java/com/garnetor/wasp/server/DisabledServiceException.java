// The service instance asked for is disabled.
package com.garnetor.wasp.server;

public class DisabledServiceException extends Exception {
    public DisabledServiceException(String message) {
        super(message);
    }
}
