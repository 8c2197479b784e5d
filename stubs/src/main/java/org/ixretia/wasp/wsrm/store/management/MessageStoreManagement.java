// Stand-in for the host server runtime's WS-ReliableMessaging store API: MessageStoreManagement.
package org.ixretia.wasp.wsrm.store.management;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

import org.ixretia.wasp.wsrm.store.PersistentStoreException;

/**
 * Administration of the stored messages. A null waspInstance means every server instance;
 * number ranges include both ends.
 */
public interface MessageStoreManagement {

    /** One stored message. */
    interface PersistentMessageData {
        String getSequenceId();
        long getMessageNumber();
        boolean isBlocked();
        boolean isActive();
        Serializable getMessage();
    }

    interface PersistentSourceMessageData extends PersistentMessageData {
        long getTimeToReschedule();
        Serializable getMetadata();
    }

    interface PersistentDestinationMessageData extends PersistentMessageData {
        long getTimeWhenReceived();
        boolean isMarked();
    }

    /** Deletes the messages of this instance; returns how many. */
    int clear();

    /** The messages of this instance. */
    Iterator select(ClassLoader classLoader);

    Collection select(String sequenceId, String waspInstance, ClassLoader classLoader) throws PersistentStoreException;

    Collection select(String sequenceId, long numberFrom, long numberTo, String waspInstance, ClassLoader classLoader) throws PersistentStoreException;

    int deleteForAnyInstance(String waspInstance) throws PersistentStoreException;

    int delete(String sequenceId, String waspInstance) throws PersistentStoreException;

    int delete(String sequenceId, long numberFrom, long numberTo, String waspInstance) throws PersistentStoreException;

    int deleteByPrefix(String prefix, long numberFrom, long numberTo, String waspInstance) throws PersistentStoreException;

    int deleteByPrefix(String prefix, String waspInstance) throws PersistentStoreException;

    int deleteByEndpoint(String endpoint, String sequencePrefix, long numberFrom, long numberTo, String waspInstance) throws PersistentStoreException;

    int deleteByEndpoint(String endpoint, String sequencePrefix, String waspInstance) throws PersistentStoreException;
}
