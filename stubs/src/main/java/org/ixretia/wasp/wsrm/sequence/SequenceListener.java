// Stand-in for the host server runtime's WS-ReliableMessaging sequence API: told of the changes of the sequences of a processing.
package org.ixretia.wasp.wsrm.sequence;

public interface SequenceListener {
    void onCreate(Sequence sequence);

    void onComplete(OneWaySequence sequence, OneWaySequence.State oldState);

    void onBreak(SequenceException reason, OneWaySequence.State oldState);

    void onExpire(String id, boolean output);
}
