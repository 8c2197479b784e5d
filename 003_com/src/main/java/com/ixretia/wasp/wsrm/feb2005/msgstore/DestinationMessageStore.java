package com.ixretia.wasp.wsrm.feb2005.msgstore;

import org.garnetor.util.LongSet;
import org.ixretia.wasp.transaction.CompletionException;
import org.ixretia.wasp.transaction.ResourceOperationException;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;

/**
 * Keeps the received messages of incoming sequences until they are delivered to the service.
 */
public interface DestinationMessageStore extends MessageStore {

    /** Removes the delivered message. */
    void delete(IOneWaySequence sequence, long messageNumber)
        throws ResourceOperationException, CompletionException, SequenceException;

    /** The numbers of the messages the sequence has received. */
    LongSet getReceivedMessageNumbers(IOneWaySequence sequence)
        throws ResourceOperationException, CompletionException, SequenceException;
}
