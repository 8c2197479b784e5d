// Stand-in for the host runtime's signal from an interceptor that the request has been answered
// and must not reach the service.
package org.garnetor.wasp.interceptor;

public class StopProcessingException extends Exception {
    public StopProcessingException() {
    }

    public StopProcessingException(String message) {
        super(message);
    }
}
