/*
 * Checked PersistentStoreException subtype that only passes its message and cause to the parent
 * constructors.
 */
package com.ixretia.wasp.wsrm.store;

import org.ixretia.wasp.wsrm.store.PersistentStoreException;

public class PersistentStorePersistenceException extends PersistentStoreException {
    public PersistentStorePersistenceException(String message, Throwable reason) {
        super(message, reason);
    }

    public PersistentStorePersistenceException(Throwable reason) {
        super(reason);
    }
}
