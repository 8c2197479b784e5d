// Stand-in for the host server runtime's WS-ReliableMessaging store API: OutputSequenceStore.
package org.ixretia.wasp.wsrm.store;

/**
 * Keeps the records of outgoing WS-RM sequences.
 */
public interface OutputSequenceStore extends SequenceStore {

    interface OutputSequenceData extends SequenceStore.SequenceData {
        long getCurrentLength();
    }
}
