// Stand-in for the host server runtime's WS-ReliableMessaging store API: PersistentSequenceQueue.
package org.ixretia.wasp.wsrm.store;

/**
 * Named priority queues of sequences (for example the expiration queue), kept in the store.
 */
public interface PersistentSequenceQueue {

    /** One entry of a queue. */
    interface QueueRecord {
        String getID();
        boolean isOutput();
        long getPriority();
    }

    void enqueueSequence(String id, boolean output, String queueID, long priority) throws PersistentStoreException;

    void updateSequence(String id, boolean output, String queueID, long priority) throws PersistentStoreException;

    void removeSequence(String id, boolean output, String queueID) throws PersistentStoreException;

    /** Removes the sequence from every queue. */
    void removeSequence(String id, boolean output) throws PersistentStoreException;

    /** The entry of highest priority, or null for an empty queue. */
    QueueRecord getFirstSequence(String queueID) throws PersistentStoreException;
}
