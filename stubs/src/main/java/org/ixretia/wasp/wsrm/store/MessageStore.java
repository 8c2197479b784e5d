// Stand-in for the host server runtime's WS-ReliableMessaging store API: MessageStore.
package org.ixretia.wasp.wsrm.store;

import java.io.Externalizable;
import java.util.Iterator;

/**
 * Keeps the messages of WS-RM sequences, by sequence id and message number.
 */
public interface MessageStore {

    /** A message ready to be handled, with its time. */
    interface MessageRecord {
        Externalizable getMessage();
        long getTime();
    }

    /** At most number records (MessageRecord) of messages neither blocked nor active, oldest first. */
    Iterator select(int number, ClassLoader classLoader) throws PersistentStoreException;

    /** The message; fails when it is not stored. */
    Externalizable select(String sequenceId, long messageNumber, ClassLoader classLoader) throws PersistentStoreException;

    Externalizable selectMessage(String sequenceId, long messageNumber, ClassLoader classLoader) throws PersistentStoreException;

    void setActive(String sequenceId, long messageNumber) throws PersistentStoreException;

    void deleteAll(String sequenceId) throws PersistentStoreException;

    void setBlocked(String sequenceId, boolean newValue) throws PersistentStoreException;
}
