// Stand-in for the host server runtime's WS-ReliableMessaging sequence API: a sequence operation failed.
package org.ixretia.wasp.wsrm.sequence;

public class SequenceException extends Exception {
    private Sequence sequence;

    public SequenceException(String message) { super(message); }
    public SequenceException(Throwable cause) { super(cause); }
    public SequenceException(String message, Throwable cause) { super(message, cause); }

    public SequenceException(Throwable cause, Sequence sequence) {
        super(cause);
        this.sequence = sequence;
    }

    public SequenceException(String message, Sequence sequence) {
        super(message);
        this.sequence = sequence;
    }

    /** The sequence the failure concerns, or null. */
    public Sequence getSequence() {
        return sequence;
    }
}
