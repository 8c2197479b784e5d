// Stand-in for the host server runtime's WS-ReliableMessaging store API: InputSequenceStore.
package org.ixretia.wasp.wsrm.store;

import org.ixretia.wasp.addressing.EndpointReference;

/**
 * Keeps the records of incoming WS-RM sequences.
 */
public interface InputSequenceStore extends SequenceStore {

    interface InputSequenceData extends SequenceStore.SequenceData {
        boolean isExplicitConfirmation();
        EndpointReference getAcksTo();
        String getCreateSequenceMessageId();
    }
}
