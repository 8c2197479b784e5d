// Stand-in for the host transaction framework: a resource locked for, and taking part in, a
// transaction.
package org.ixretia.wasp.transaction;

public interface LockableResource {
    void lock();
    void unlock();
    void begin() throws ResourceOperationException;
    void commit() throws ResourceOperationException;
    void rollback() throws ResourceOperationException;
}
