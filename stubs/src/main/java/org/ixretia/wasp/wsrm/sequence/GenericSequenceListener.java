// Stand-in for the host server runtime's WS-ReliableMessaging sequence API: a listener that ignores every change.
package org.ixretia.wasp.wsrm.sequence;

public abstract class GenericSequenceListener implements SequenceListener {
    public void onCreate(Sequence sequence) {
    }

    public void onComplete(OneWaySequence sequence, OneWaySequence.State oldState) {
    }

    public void onBreak(SequenceException reason, OneWaySequence.State oldState) {
    }

    public void onExpire(String id, boolean output) {
    }
}
