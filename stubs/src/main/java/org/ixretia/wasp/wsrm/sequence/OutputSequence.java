// Stand-in for the host server runtime's WS-ReliableMessaging sequence API: an outgoing sequence.
package org.ixretia.wasp.wsrm.sequence;

public interface OutputSequence extends OneWaySequence {
    void setLength(long length) throws SequenceException;

    long getCurrentLength();

    /** Ends the sequence: its last message is sent. */
    void finish() throws SequenceException;
}
