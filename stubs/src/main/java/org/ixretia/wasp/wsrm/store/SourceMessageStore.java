// Stand-in for the host server runtime's WS-ReliableMessaging store API: SourceMessageStore.
package org.ixretia.wasp.wsrm.store;

import java.io.Externalizable;
import java.util.Iterator;

import org.garnetor.util.LongSet;

/**
 * Keeps the sent messages of outgoing sequences until they are acknowledged.
 */
public interface SourceMessageStore extends MessageStore {

    void insert(String sequenceId, long messageNumber, Externalizable message, Externalizable metaData,
                long timeToReschedule, boolean active) throws PersistentStoreException;

    /** The metadata of the messages whose numbers are in the intervals. */
    Iterator selectMetadata(String sequenceId, LongSet intervals, ClassLoader classLoader) throws PersistentStoreException;

    void updateTimeToReschedule(String sequenceId, long messageNumber, long timeToReschedule) throws PersistentStoreException;

    void delete(String sequenceId, LongSet intervals) throws PersistentStoreException;

    void clearActive(String sequenceId) throws PersistentStoreException;
}
