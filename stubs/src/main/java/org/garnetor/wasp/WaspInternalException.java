// Stand-in for the host runtime's checked error of the server's start and internals.
package org.garnetor.wasp;

public class WaspInternalException extends Exception {
    public WaspInternalException(String message) { super(message); }
    public WaspInternalException(Throwable cause) { super(cause); }
    public WaspInternalException(String message, Throwable cause) { super(message, cause); }
}
