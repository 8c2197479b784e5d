package com.ixretia.wasp.wsrm.feb2005.msgstore;

import com.ixretia.wasp.wsrm.feb2005.provider.Message;
import com.ixretia.wasp.wsrm.feb2005.provider.fault.InvalidAcknowledgementFault;

import java.util.Iterator;

import org.garnetor.util.LongSet;
import org.ixretia.wasp.transaction.CompletionException;
import org.ixretia.wasp.transaction.ResourceOperationException;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOutputSequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;

/**
 * Keeps the sent messages of outgoing sequences until they are acknowledged, and hands them out
 * again for retransmission.
 */
public interface SourceMessageStore extends MessageStore {

    /** Removes the acknowledged messages (the intervals) of the sequence; returns them. */
    Iterator delete(IOutputSequence sequence, LongSet intervals)
        throws InvalidAcknowledgementFault, ResourceOperationException, CompletionException, SequenceException;

    /** Removes the CreateSequence message kept for the sequence. */
    Iterator deleteCSMessage(IOutputSequence sequence)
        throws InvalidAcknowledgementFault, ResourceOperationException, CompletionException, SequenceException;

    /** Schedules the message for its next retransmission. */
    void reschedule(Message message) throws ResourceOperationException, CompletionException, SequenceException;

    /** The stored message, or null. */
    Message getMessage(String sequenceId, long messageNumber)
        throws ResourceOperationException, CompletionException, SequenceException;
}
