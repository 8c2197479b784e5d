// Stand-in for the host server runtime's WS-ReliableMessaging store API: DestinationMessageStore.
package org.ixretia.wasp.wsrm.store;

import java.io.Externalizable;

/**
 * Keeps the received messages of incoming sequences until they are delivered.
 */
public interface DestinationMessageStore extends MessageStore {

    void insert(String sequenceId, long messageNumber, Externalizable message, boolean marked,
                long timeWhenReceived) throws PersistentStoreException;

    /** Marks the message ready for delivery. */
    void setMarked(String sequenceId, long messageNumber) throws PersistentStoreException;

    void delete(String sequenceId, long messageNumber) throws PersistentStoreException;
}
