/*
 * Adds a settable current length to the output sequence contract, on top of the one-way and
 * generic output types.
 */
package org.ixretia.wasp.wsrm.feb2005.sequence;

import org.ixretia.wasp.wsrm.sequence.OutputSequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;

public interface IOutputSequence extends IOneWaySequence, OutputSequence {

    void setCurrentLength(long length) throws SequenceException;
}
