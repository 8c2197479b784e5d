// Stand-in for the host server runtime's WS-ReliableMessaging sequence API: a sequence of messages going one way.
package org.ixretia.wasp.wsrm.sequence;

import java.util.Date;

public interface OneWaySequence extends Sequence {

    /** The state of a sequence; getValue gives its stored number. */
    final class State {
        public static final State NEW = new State(0, "NEW");
        public static final State DELIVERED = new State(1, "DELIVERED");
        public static final State COMPLETED = new State(2, "COMPLETED");
        public static final State BROKEN = new State(3, "BROKEN");
        public static final State OPEN = new State(4, "OPEN");
        public static final State DESTROYED = new State(5, "DESTROYED");
        public static final State HANDSHAKE = new State(6, "HANDSHAKE");
        public static final State TERMINATED = new State(7, "TERMINATED");
        private static final State[] ALL = {NEW, DELIVERED, COMPLETED, BROKEN, OPEN, DESTROYED, HANDSHAKE, TERMINATED};

        private final int value;
        private final String name;

        private State(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public static State fromValue(int value) {
            for (int i = 0; i < ALL.length; i++)
                if (ALL[i].value == value)
                    return ALL[i];
            throw new IllegalArgumentException("No sequence state " + value);
        }

        public String toString() {
            return name;
        }
    }

    /** Where a message of the sequence is. */
    final class MessageState {
        public static final MessageState NOT_PRESENT = new MessageState("NOT_PRESENT");
        public static final MessageState DELIVERED = new MessageState("DELIVERED");
        public static final MessageState NOT_DELIVERED = new MessageState("NOT_DELIVERED");

        private final String name;

        private MessageState(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    boolean isOutput();

    State getState();

    Date getExpires();

    String getWireId();

    boolean isExpired();

    long getLength();

    MessageState getMessageState(long messageNumber) throws SequenceException;

    void abort() throws SequenceException;

    void abort(String reason) throws SequenceException;

    void expire() throws SequenceException;

    boolean isActive();

    void setActive(boolean active) throws SequenceException;
}
