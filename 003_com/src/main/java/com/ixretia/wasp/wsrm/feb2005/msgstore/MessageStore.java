package com.ixretia.wasp.wsrm.feb2005.msgstore;

import com.ixretia.wasp.wsrm.feb2005.provider.Message;
import com.ixretia.wasp.wsrm.feb2005.provider.fault.LastMessageNumberExceededFault;

import org.ixretia.wasp.transaction.CompletionException;
import org.ixretia.wasp.transaction.ResourceOperationException;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequence;
import org.ixretia.wasp.wsrm.sequence.OneWaySequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;

/**
 * Interface for various message store implemenations. Must respect the order of
 * adding messages to the store.
 */
public interface MessageStore {

    /**
     * Adds new message to the message store.
     * 
     * @param message message to store
     * @param blocked is message blocking or non blocking (one-way)?
     * @return true if message originated from the transpot or false if
     * message was already present.
     * @throws ResourceOperationException
     * @throws CompletionException
     * @throws SequenceException
     * @throws LastMessageNumberExceededFault
     */
    boolean add(Message message, boolean blocked) throws ResourceOperationException, CompletionException,
        SequenceException, LastMessageNumberExceededFault;

    /**
     * Returns next message to process from the store. It's caller's decision
     * to mark it as processed (<code>complete</code> method).
     * 
     * @return next to process or null if nothing can be processed.
     * @throws SequenceException
     * @throws ResourceOperationException
     * @throws CompletionException
     */
    Message get() throws SequenceException, ResourceOperationException, CompletionException;

    /**
     * Moves processing of messages from given sequence to the other queue.
     * 
     * @param sequence one-way sequence to block
     * @param blocked block, true means blocked
     * @throws SequenceException
     */
    void setBlocked(IOneWaySequence sequence, boolean blocked) throws SequenceException;

    /**
     * Sequence of specified id is about to be expired.
     * 
     * @param sequenceId string id of about to be expired sequence.
     * @throws SequenceException
     */
    void expired(String sequenceId) throws SequenceException;

    /**
     * Returns message state or null if message state is not knowed to the
     * message store.
     * 
     * @param sequence a sequence of message state to ask for.
     * @param messageNumber message number to ask for state.
     * @return a state of message or null.
     * @throws ResourceOperationException
     * @throws CompletionException
     * @throws SequenceException
     */
    OneWaySequence.MessageState getMessageState(IOneWaySequence sequence, long messageNumber)
        throws ResourceOperationException, CompletionException, SequenceException;
}
