// Stand-in for the host transaction framework: the end of a transaction failed.
package org.ixretia.wasp.transaction;

public class CompletionException extends Exception {
    public CompletionException(Throwable cause) { super(cause); }
    public CompletionException(String message, Throwable cause) { super(message, cause); }
}
