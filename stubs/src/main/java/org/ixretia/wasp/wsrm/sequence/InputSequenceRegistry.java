// Stand-in for the host server runtime's WS-ReliableMessaging sequence API: the incoming sequences.
package org.ixretia.wasp.wsrm.sequence;

import org.ixretia.wasp.webservice.Processing;

public interface InputSequenceRegistry {
    InputSequence getSequence(String id) throws SequenceException;

    InputSequence loadSequence(String id, Processing processing) throws SequenceException;

    InputSequence[] getSequences(String prefix) throws SequenceException;

    InputSequence[] loadSequences(String prefix, Processing processing) throws SequenceException;

    InputSequence[] getSequences() throws SequenceException;

    InputSequence[] loadSequences(Processing processing) throws SequenceException;

    InputSequence getSequenceFromWireId(String wireId) throws SequenceException;

    InputSequence loadSequenceFromWireId(String wireId, Processing processing) throws SequenceException;
}
