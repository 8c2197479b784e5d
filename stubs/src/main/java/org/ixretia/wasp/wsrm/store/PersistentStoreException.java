// Stand-in for the host server runtime's WS-ReliableMessaging store API: PersistentStoreException.
package org.ixretia.wasp.wsrm.store;

import org.ixretia.wasp.transaction.ResourceOperationException;

/**
 * A WS-RM persistent store operation failed.
 */
public class PersistentStoreException extends ResourceOperationException {
    public PersistentStoreException(String message) {
        super(message);
    }

    public PersistentStoreException(Throwable reason) {
        super(reason);
    }

    public PersistentStoreException(String message, Throwable reason) {
        super(message, reason);
    }
}
