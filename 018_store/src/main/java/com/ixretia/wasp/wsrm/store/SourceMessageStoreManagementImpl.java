/*
 * Supplies the source-message details to the generic MessageStoreManagementImpl. These are the
 * persistent classes and fields that hold source messages and output sequences, how to take the
 * message out of a loaded row, and how to present a row as PersistentSourceMessageData. ensureInit
 * creates the source message tables once, through SourceMessageStoreImpl.ensureTablesExist.
 */
package com.ixretia.wasp.wsrm.store;

import com.ixretia.persistence.query.PersistentClass;
import com.ixretia.persistence.query.PersistentField;

import java.io.Serializable;

import org.garnetor.util.RuntimeWrappedException;
import org.ixretia.wasp.wsrm.store.PersistentStoreException;
import org.ixretia.wasp.wsrm.store.management.MessageStoreManagement;

public final class SourceMessageStoreManagementImpl
      extends MessageStoreManagementImpl
{

    /**
     * Set only after the tables are ensured, so a failed attempt leaves it false and the next call
     * retries.
     */
    private volatile boolean initialized = false;

    protected synchronized void ensureInit() {
        if (initialized) {
            return;
        }
        try {
            SourceMessageStoreImpl.ensureTablesExist();
        } catch (PersistentStoreException e) {
            // The checked store exception becomes unchecked because ensureInit declares no
            // exceptions.
            throw new RuntimeWrappedException("Initization failed", e);
        }
        initialized = true;
    }


    protected PersistentClass getMsgPersistentClass() {
        return DbSourceMessage.PERS_CLASS;
    }

    protected PersistentClass getSequencePersistentClass() {
        return DbOutputSequenceData.PERS_CLASS;
    }

    protected PersistentField getWaspInstanceField() {
        return DbSourceMessage.WASP_INSTANCE_FIELD;
    }

    protected PersistentField getSequenceIdField() {
        return DbSourceMessage.SEQUENCE_ID_FIELD;
    }

    protected PersistentField getMessageNumField() {
        return DbSourceMessage.MSG_NUM_FIELD;
    }

    protected Serializable extractMessageDataFromPersistentClass(Object instance) {
        return ((DbSourceMessage) instance).message;
    }

    protected MessageStoreManagement.PersistentMessageData wrapPersistentClassInstance(Object instance) {
        return new DbSourceMessageWrapper((DbSourceMessage) instance);
    }

    /**
     * Marks the messages handled by this class as output messages.
     */
    protected boolean messagesAreOutput() {
        return true;
    }


    /**
     * Read-only view of one DbSourceMessage row; each getter returns the row's field as it is.
     */
    private static class DbSourceMessageWrapper
          implements MessageStoreManagement.PersistentSourceMessageData
    {

        public DbSourceMessageWrapper(DbSourceMessage msg) {
            super();
            // Rejecting null here lets every getter read msg without checks.
            if (msg == null) {
                throw new NullPointerException("msg param cannot be null");
            }
            this.msg = msg;
        }

        private DbSourceMessage msg;

        public long getTimeToReschedule() {
            return msg.timeToReschedule;
        }

        public Serializable getMetadata() {
            return msg.metadata;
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
}
