/*
 * Callbacks a provider receives about one-way sequences: creation, a broken endpoint, message
 * confirmation, message state queries, and blocking or unblocking a sequence.
 */
package org.ixretia.wasp.wsrm.feb2005.sequence;

import org.ixretia.wasp.transaction.CompletionException;
import org.ixretia.wasp.transaction.ResourceOperationException;
import org.ixretia.wasp.wsrm.sequence.OneWaySequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;

public interface Provider {

    void onCreate(IOneWaySequence sequence) throws SequenceException;

    void onBroken(String destinationEndpoint, boolean outgoing) throws SequenceException;

    void onMessageConfirmation(IOneWaySequence sequence, long numberOfLastConfirmedMessage)
            throws ResourceOperationException, SequenceException;

    /**
     * Unlike the registry method of the same name, this one may also throw the transaction layer's
     * CompletionException and ResourceOperationException.
     */
    OneWaySequence.MessageState getMessageState(IOneWaySequence sequence, long messageNumber)
            throws ResourceOperationException, SequenceException, CompletionException;

    /**
     * The flag chooses between blocking and unblocking the same sequence.
     */
    void blockSequence(IOneWaySequence sequence, boolean block) throws SequenceException;
}
