/*
 * Extends the one-way and generic input sequence contracts with a settable current message number
 * and an acknowledgement endpoint. Both setters can fail with SequenceException.
 */
package org.ixretia.wasp.wsrm.feb2005.sequence;

import org.ixretia.wasp.addressing.EndpointReference;
import org.ixretia.wasp.wsrm.sequence.InputSequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;

public interface IInputSequence extends IOneWaySequence, InputSequence {

    void setCurrentMessageNumber(long messageNumber) throws SequenceException;

    EndpointReference getAcksTo();

    void setAcksTo(EndpointReference ref) throws SequenceException;

}
