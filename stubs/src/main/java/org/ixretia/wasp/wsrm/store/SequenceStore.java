// Stand-in for the host server runtime's WS-ReliableMessaging store API: SequenceStore.
package org.ixretia.wasp.wsrm.store;

import java.util.List;

/**
 * Keeps the records of WS-RM sequences of this server instance.
 */
public interface SequenceStore {

    /** One stored sequence. */
    interface SequenceData {
        String getIdPK();
        String getWireId();
        String getEndpointPath();
        long getProcessingId();
        int getState();
        long getExpires();
        long getLength();
        SequenceMetaData getSequenceMetaData();
        boolean isOutputPK();
        void setWaspInstance(int waspInstance);
    }

    void insertSequence(SequenceData sequenceData) throws PersistentStoreException;

    /** Fails when no record has the sequence's id. */
    void updateSequence(SequenceData sequenceData) throws PersistentStoreException;

    /** The record with the id, or null. */
    SequenceData getSequence(String id) throws PersistentStoreException;

    SequenceData getSequenceFromWireId(String wireId) throws PersistentStoreException;

    SequenceData getSequenceFromCreateSequenceMessageId(String createSequenceMessageId) throws PersistentStoreException;

    /** A record whose id starts with the prefix (any record for an empty prefix), or null. */
    SequenceData findSequence(String prefix) throws PersistentStoreException;

    /** The records whose ids start with the prefix. */
    List findSequences(String prefix) throws PersistentStoreException;

    void removeSequence(String id) throws PersistentStoreException;

    /** The ids of the sequences of the endpoint. */
    String[] findSequenceIDs(String endpointPath) throws PersistentStoreException;

    /** The wasp.instance.name of the server instance that holds the sequence, or null. */
    String findSequenceOwner(String wireId) throws PersistentStoreException;
}
