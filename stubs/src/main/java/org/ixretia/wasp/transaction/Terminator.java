// Stand-in for the host transaction framework: ends the work a participant did in a transaction.
package org.ixretia.wasp.transaction;

public interface Terminator {
    void commit() throws CompletionException;
    void rollback() throws CompletionException;
}
