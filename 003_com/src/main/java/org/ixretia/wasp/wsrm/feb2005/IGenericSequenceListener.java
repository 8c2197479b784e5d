/*
 * Abstract listener that extends GenericSequenceListener and gives empty bodies to the three
 * ISequenceListener callbacks, so a subclass overrides only the handshake, delivery or termination
 * events it needs.
 */
package org.ixretia.wasp.wsrm.feb2005;

import org.ixretia.wasp.wsrm.sequence.GenericSequenceListener;
import org.ixretia.wasp.wsrm.sequence.OneWaySequence;

/**
 * Listener listening for all state changes in sequence lifecycle
 */

public abstract class IGenericSequenceListener
    extends GenericSequenceListener implements ISequenceListener {
  public void onHandshake(OneWaySequence oneWayClientSequence,
                          OneWaySequence.State state) {
  }

  public void onDelivered(OneWaySequence oneWayClientSequence,
                          OneWaySequence.State state) {
  }

  public void onTerminate(OneWaySequence oneWayClientSequence,
                          OneWaySequence.State state) {
  }
}
