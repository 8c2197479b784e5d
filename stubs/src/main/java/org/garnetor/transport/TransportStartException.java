// Stand-in for the host runtime's error of a transport that cannot start.
package org.garnetor.transport;

public class TransportStartException extends Exception {
    public TransportStartException(String message) { super(message); }
    public TransportStartException(Throwable cause) { super(cause); }
}
