/*
 * Adapts the shared message-store management logic to destination messages by supplying the
 * persistent classes and fields of destination message rows and input sequences, pulling the
 * stored payload out of a row, and wrapping rows as read-only data views. Table creation is
 * delegated once per instance to the destination store's table setup.
 */
package com.ixretia.wasp.wsrm.store;

import com.ixretia.persistence.query.PersistentClass;
import com.ixretia.persistence.query.PersistentField;

import java.io.Serializable;

import org.garnetor.util.RuntimeWrappedException;
import org.ixretia.wasp.wsrm.store.PersistentStoreException;
import org.ixretia.wasp.wsrm.store.management.MessageStoreManagement;

/**
 * Management implementation for the destination message store.
 */
public final class DestinationMessageStoreManagementImpl extends MessageStoreManagementImpl {

    /**
     * Becomes true only after table setup succeeds, so a failed attempt leaves it false and the
     * next ensureInit call tries again.
     */
    private boolean initialized = false;

    protected synchronized void ensureInit() {
        if (initialized) {
            return;
        }
        try {
            DestinationMessageStoreImpl.ensureTablesExist();
        } catch (PersistentStoreException e) {
            // The checked store exception is rethrown unchecked, so ensureInit declares no
            // exception.
            throw new RuntimeWrappedException("Initization failed", e);
        }
        initialized = true;
    }

    protected PersistentClass getMsgPersistentClass() {
        return DbDestinationMessage.PERS_CLASS;
    }

    /**
     * Sequences come from the input-sequence table, while the three field getters below all name
     * columns of the destination message table.
     */
    protected PersistentClass getSequencePersistentClass() {
        return DbInputSequenceData.PERS_CLASS;
    }

    protected PersistentField getWaspInstanceField() {
        return DbDestinationMessage.WASP_INSTANCE_FIELD;
    }

    protected PersistentField getSequenceIdField() {
        return DbDestinationMessage.SEQUENCE_ID_FIELD;
    }

    protected PersistentField getMessageNumField() {
        return DbDestinationMessage.MSG_NUM_FIELD;
    }

    /**
     * The instance must be a DbDestinationMessage; any other type makes the cast throw
     * ClassCastException.
     */
    protected Serializable extractMessageDataFromPersistentClass(Object instance) {
        return ((DbDestinationMessage) instance).message;
    }

    protected MessageStoreManagement.PersistentMessageData wrapPersistentClassInstance(Object instance) {
        return new DbDestinationMessageWrapper((DbDestinationMessage) instance);
    }

    /**
     * Keeps a reference to the row rather than copying it, so each getter reads the row's current
     * field values.
     */
    private static class DbDestinationMessageWrapper implements MessageStoreManagement.PersistentDestinationMessageData {

        private DbDestinationMessage msg;

        DbDestinationMessageWrapper(DbDestinationMessage msg) {
            this.msg = msg;
        }

        public long getTimeWhenReceived() {
            return msg.timeWhenReceived;
        }

        public boolean isMarked() {
            return msg.marked;
        }

        public String getSequenceId() {
            return msg.sequenceIdPK;
        }

        public long getMessageNumber() {
            return msg.messageNumberPK;
        }

        public boolean isBlocked() {
            return msg.blocked;
        }

        public boolean isActive() {
            return msg.active;
        }

        public Serializable getMessage() {
            return msg.message;
        }
    }

    protected boolean messagesAreOutput() {
        return false;
    }
}
