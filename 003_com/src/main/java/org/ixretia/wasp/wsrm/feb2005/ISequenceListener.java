/*
 * Adds to SequenceListener three callbacks for a one-way sequence's handshake, delivery and
 * termination, each given the sequence and a OneWaySequence.State; IGenericSequenceListener
 * implements all three as no-ops.
 */
package org.ixretia.wasp.wsrm.feb2005;

import org.ixretia.wasp.wsrm.sequence.OneWaySequence;
import org.ixretia.wasp.wsrm.sequence.SequenceListener;

/**
 * Listener listening for all state changes in sequence lifecycle
 */

public interface ISequenceListener extends SequenceListener {
  public void onHandshake(OneWaySequence oneWayClientSequence,
                          OneWaySequence.State state);

  public void onDelivered(OneWaySequence oneWayClientSequence,
                          OneWaySequence.State state);

  public void onTerminate(OneWaySequence oneWayClientSequence,
                          OneWaySequence.State state);


}
