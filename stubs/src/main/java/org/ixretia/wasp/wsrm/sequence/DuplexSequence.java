// Stand-in for the host server runtime's WS-ReliableMessaging sequence API: a pair of sequences, one each way.
package org.ixretia.wasp.wsrm.sequence;

public interface DuplexSequence extends Sequence {
    InputSequence getInputSequence();

    OutputSequence getOutputSequence();
}
