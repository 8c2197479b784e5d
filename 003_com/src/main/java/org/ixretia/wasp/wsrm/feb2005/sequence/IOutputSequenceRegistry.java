/*
 * Output counterpart of the input registry. It creates a sequence from id, wire id and Processing
 * with a store flag, and finds one by wire id, either by key alone or by loading with a
 * Processing.
 */
package org.ixretia.wasp.wsrm.feb2005.sequence;

import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.wsrm.sequence.OutputSequence;
import org.ixretia.wasp.wsrm.sequence.OutputSequenceRegistry;
import org.ixretia.wasp.wsrm.sequence.SequenceException;

public interface IOutputSequenceRegistry extends OutputSequenceRegistry, IOneWaySequenceRegistry {

    OutputSequence createSequence(String id, String wireId, Processing processing, boolean store)
            throws SequenceException;

    OutputSequence getSequenceFromWireId(String wireId) throws SequenceException;

    OutputSequence loadSequenceFromWireId(String wireId, Processing processing) throws SequenceException;
}
