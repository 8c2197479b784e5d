// Stand-in for the host server runtime's WS-ReliableMessaging sequence API: an incoming sequence.
package org.ixretia.wasp.wsrm.sequence;

public interface InputSequence extends OneWaySequence {
    boolean isExplicitConfirmation();

    long getCurrentMessageNumber();

    void setCurrentMessageNumber(long messageNumber) throws SequenceException;

    void confirmCurrentMessage() throws SequenceException;

    void confirmMessage(long messageNumber) throws SequenceException;
}
