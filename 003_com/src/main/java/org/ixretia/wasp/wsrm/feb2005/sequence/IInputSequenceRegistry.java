/*
 * Narrows the generic input registry so every lookup returns this package's input sequence type,
 * and mixes in the one-way registry callbacks. Sequences can be found by id, by wire id, or by the
 * message id of the request that created them. The get methods take only the key, while the load
 * methods also take a Processing.
 */
package org.ixretia.wasp.wsrm.feb2005.sequence;

import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.wsrm.sequence.InputSequenceRegistry;
import org.ixretia.wasp.wsrm.sequence.SequenceException;

public interface IInputSequenceRegistry extends InputSequenceRegistry, IOneWaySequenceRegistry {

    IServerInputSequence createServerSequence(ServerInputSequenceInfo info) throws SequenceException;

    IInputSequence createSequence(InputSequenceInfo info, boolean store) throws SequenceException;

    IInputSequence getSequence(String id) throws SequenceException;

    IInputSequence loadSequence(String id, Processing processing) throws SequenceException;

    /**
     * Returns an array, so callers must handle several sequences, or none, for one wire id.
     */
    IInputSequence[] getSequences(String wireId) throws SequenceException;

    IInputSequence[] loadSequences(String wireId, Processing processing) throws SequenceException;

    IInputSequence[] getSequences() throws SequenceException;

    IInputSequence[] loadSequences(Processing processing) throws SequenceException;

    IInputSequence getSequenceFromWireId(String wireId) throws SequenceException;

    IInputSequence loadSequenceFromWireId(String wireId, Processing processing) throws SequenceException;

    IInputSequence loadSequenceFromCreateSequenceMessageId(String createSequenceMessageId, Processing processing)
            throws SequenceException;

}
