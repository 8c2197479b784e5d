// Stand-in for the host transaction framework: an operation on a transactional resource failed.
package org.ixretia.wasp.transaction;

public class ResourceOperationException extends Exception {
    public ResourceOperationException(String message) { super(message); }
    public ResourceOperationException(Throwable cause) { super(cause); }
    public ResourceOperationException(String message, Throwable cause) { super(message, cause); }
}
