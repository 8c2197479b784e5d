/*
 * Adds setters for state and length to the generic sequence. The state type comes from
 * OneWaySequence, and either setter can fail.
 */
package org.ixretia.wasp.wsrm.feb2005.sequence;

import org.ixretia.wasp.wsrm.sequence.OneWaySequence;
import org.ixretia.wasp.wsrm.sequence.Sequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;

public interface ISequence extends Sequence {

    void setState(OneWaySequence.State state) throws SequenceException;

    void setLength(long length) throws SequenceException;
}
