package com.ixretia.wasp.wsrm.store;

import com.garnetor.debug.Category;
import com.ixretia.persistence.PersistenceException;
import com.ixretia.persistence.PersistenceManager;
import com.ixretia.persistence.query.Constant;
import com.ixretia.persistence.query.DeleteQuery;
import com.ixretia.persistence.query.Expression;
import com.ixretia.persistence.query.OrderBy;
import com.ixretia.persistence.query.PersistentFieldCollection;
import com.ixretia.persistence.query.PersistentFieldFilter;
import com.ixretia.persistence.query.PersistentFieldFilterImpl;
import com.ixretia.persistence.query.Query;

import java.io.Externalizable;
import java.util.Iterator;

import org.ixretia.wasp.transaction.db.DbTerminator;
import org.ixretia.wasp.wsrm.store.DestinationMessageStore;
import org.ixretia.wasp.wsrm.store.MessageStore;
import org.ixretia.wasp.wsrm.store.PersistentStoreException;

/**
 * This represents a destination message store. It contains messages coming with a sequneceId
 * of an inbound sequence, whose messages have been received but not delivered to the application yet.
 * It won't reattempt delivery when it restarts.
 */
public class DestinationMessageStoreImpl extends MessageStoreImpl implements DestinationMessageStore {

    private static Category log
        = Category.getCategory("com.ixretia.wasp.persistentstore.DbDestinationMsgPersistentStore");

    private static DestinationMessageStoreImpl instance = null;

    /**
     * Holding instance, blocked, active, marked and time in one index covers both the WHERE
     * columns and the ORDER BY column of the batch select.
     */
    private static final Class[] PERSISTENT_CLASSES = {
        DbDestinationMessage.class };

    private static final PersistentFieldCollection INSTANCE_BLOCKED_ACTIVE_MARKED_TIME = new PersistentFieldCollection();
    static {
        INSTANCE_BLOCKED_ACTIVE_MARKED_TIME.add(DbDestinationMessage.WASP_INSTANCE_FIELD);
        INSTANCE_BLOCKED_ACTIVE_MARKED_TIME.add(DbDestinationMessage.BLOCKED_FIELD);
        INSTANCE_BLOCKED_ACTIVE_MARKED_TIME.add(DbDestinationMessage.ACTIVE_FIELD);
        INSTANCE_BLOCKED_ACTIVE_MARKED_TIME.add(DbDestinationMessage.MARKED_FIELD);
        INSTANCE_BLOCKED_ACTIVE_MARKED_TIME.add(DbDestinationMessage.TIME_FIELD);
    }

    private static final PersistentFieldCollection[] INDEXES = {
                INSTANCE_BLOCKED_ACTIVE_MARKED_TIME,
    };
    private static boolean TABLES_CREATED = false;

    private final Expression theRightWaspExpr;

    /**
     * These names must match the public fields of MessageRecordImpl, so renaming those fields
     * breaks this filter.
     */
    private static final PersistentFieldFilter MESSAGE_AND_TIME_FILTER = PersistentFieldFilterImpl
            .getPositiveFilter(MessageRecordImpl.class,
                new String[] {"message", "timeWhenReceived"});


    static synchronized void ensureTablesExist() throws PersistentStorePersistenceException {
        if (TABLES_CREATED) {
            return;
        }
        // The flag is set once createTables has succeeded, so a failed attempt is tried again by the
        // next call; only destroyInstance clears it.

        PersistenceManager pm = PersistenceManager.getInstance();
        try {
            pm.createTables(PERSISTENT_CLASSES, INDEXES);
            TABLES_CREATED = true;
        } catch (PersistenceException e) {
            throw new PersistentStorePersistenceException(e);
        }
    }

    public static synchronized DestinationMessageStoreImpl getInstance()
            throws PersistentStoreException {
        if(instance == null) {
            // Tables must exist before the constructor, because init issues an UPDATE against the
            // table.
            ensureTablesExist();
            instance = new DestinationMessageStoreImpl(WaspInstanceHelper.getWaspInstance());
        }
        return instance;
    }

    /**
     * Clears both flags, so the next getInstance checks the tables again and reruns init.
     */
    static synchronized void destroyInstance() {
        TABLES_CREATED = false;
        instance = null;
    }


    private DestinationMessageStoreImpl(int waspInstance) throws PersistentStoreException {
        super(waspInstance);
        this.theRightWaspExpr = DbDestinationMessage.WASP_INSTANCE_FIELD.equal(waspInstance);
        init();
    }

    /**
     * Runs once per store instance. Every row left by this wasp instance becomes blocked and
     * inactive, so the batch select skips it until setBlocked(sequenceId, false) clears its
     * sequence. Earlier messages are therefore not redelivered on restart.
     */
    private void init() throws PersistentStoreException {
        String sql = "UPDATE " + DbDestinationMessage.TABLE_NAME
                + " SET blocked=?, active=?"
                + " WHERE waspInstancePK=?";
        Constant[] parameters = {
            Constant.valueOf(true),
            Constant.valueOf(false),
            Constant.valueOf(waspInstance)
        };
        PersistentStoreImpl.updateSqlCommonStatic(sql, parameters);
    }

    /**
     * Inserts a new message in the database. The
     * message will be stored together with sequenceId and
     * sequenceMessageNumber, so that it can be retrieved
     * later by calling delete or select methods.
     *
     * @param sequenceId the sequence id of the new message
     * @param sequenceMessageNumber the message number of the message in the sequence
     * @param message the message itself
     * @param marked whether the message is marked for delivery
     * @param timeWhenReceived has to be in milliseconds, as returned from System.currentTimeMillis()
     * @throws PersistentStoreException
     */
    public void insert(String sequenceId, long sequenceMessageNumber,
            Externalizable message, boolean marked, long timeWhenReceived)
            throws PersistentStoreException {

        // select returns the row only once marked is true and it is neither blocked nor active.
        DbDestinationMessage dbData = new DbDestinationMessage(waspInstance, sequenceId,
            sequenceMessageNumber, false,
            false, timeWhenReceived, marked, message);
        insertCommon(dbData);
    }

    public void setMarked(String sequenceId, long sequenceMessageNumber)
            throws PersistentStoreException {
        // Only the key fields and marked are set; MARKED_FILTER limits the update to the marked
        // column, so the other default values are not written.
        DbDestinationMessage dbData = new DbDestinationMessage();
        dbData.waspInstancePK = waspInstance;
        dbData.sequenceIdPK = sequenceId;
        dbData.messageNumberPK = sequenceMessageNumber;
        dbData.marked = true;
        updateCommon(dbData, DbDestinationMessage.MARKED_FILTER);
    }


    public void delete(String sequenceId, long sequenceNum)
            throws PersistentStoreException {
        // Every ensureTx is paired with suspendTx in finally, so the transaction is suspended on
        // both success and failure.
        DbTerminator terminator = DbTerminatorHelper.ensureTx();

        try {
            Expression seqCond = DbDestinationMessage.SEQUENCE_ID_FIELD
                    .equal(sequenceId);
            Expression msgNumCond = DbDestinationMessage.MSG_NUM_FIELD
                    .equal(sequenceNum);

            // theRightWaspExpr scopes the delete to rows owned by this wasp instance.
            DeleteQuery deleteQ = new DeleteQuery(theRightWaspExpr
                    .and(seqCond.and(msgNumCond)));
            deleteQ.execute();

        } catch (PersistenceException pex) {
            throw new PersistentStorePersistenceException(pex);
        } finally {
            DbTerminator.suspendTx(terminator);
        }
    }


    /**
     * Returns an iterator over MessageRecord instances, identifying received
     * messages from different inbound sequences, that have not been delivered
     * yet. Instances return contain only message information.
     *
     * Returns messages ordered by the time they were received.
     *
     * @param loader A class loader that can load class of, at least, the first message.
     *
     * @return an iterator over MessageRecords
     * @throws PersistentStoreException
     */
    public Iterator select(int number, ClassLoader loader)
            throws PersistentStoreException {
        DbTerminator terminator = DbTerminatorHelper.ensureTx();

        QueryResultSetIteratorWrapper wrapper;
        try {
            Expression notBlocked = DbDestinationMessage.BLOCKED_FIELD.equal(false);
            Expression notActive = DbDestinationMessage.ACTIVE_FIELD.equal(false);
            Expression isMarked = DbDestinationMessage.MARKED_FIELD.equal(true);
            // Oldest first by receive time. Only rows of this instance that are marked, not
            // blocked and not active qualify.
            Expression cond = theRightWaspExpr.and(notBlocked).and(notActive).and(isMarked);

            OrderBy order = new OrderBy();
            order.addAsc(DbDestinationMessage.TIME_FIELD);
            Query getQ = new Query(cond,
                MessageRecordImpl.class,
                order, MESSAGE_AND_TIME_FILTER, number);
            try {
                wrapper = new QueryResultSetIteratorWrapper(getQ, loader);
            } catch (PersistenceException pex) {
                // The query is closed here only when the wrapper fails; otherwise the returned
                // wrapper keeps it.
                getQ.close();
                throw pex;
            }
        } catch (PersistenceException pex) {
            throw new PersistentStorePersistenceException(pex);
        } finally {
            // The transaction is suspended before the caller iterates the returned wrapper.
            DbTerminator.suspendTx(terminator);
        }

        return wrapper;
    }

    /**
     * Returns the message with the given sequence id and message number.
     *
     * @param loader A class loader that can load message class.
     *
     * @return the message;
     *
     * @throws PersistentStoreException if persistence failure occurs
     *
     */
    public Externalizable select(String sequenceId, long sequenceNumber, ClassLoader loader) throws PersistentStoreException {
        DbDestinationMessage msg = (DbDestinationMessage) selectCommon(theRightWaspExpr,
                DbDestinationMessage.SEQUENCE_ID_FIELD, sequenceId,
                DbDestinationMessage.MSG_NUM_FIELD, sequenceNumber,
                DbDestinationMessage.MESSAGE_FILTER, loader);

        return msg.message;
    }

    public Externalizable selectMessage(String sequenceId, long sequenceNumber, ClassLoader loader) throws PersistentStoreException {
        DbDestinationMessage msg = (DbDestinationMessage) selectCommonNoNullCheck(theRightWaspExpr,
                DbDestinationMessage.SEQUENCE_ID_FIELD, sequenceId,
                DbDestinationMessage.MSG_NUM_FIELD, sequenceNumber,
                DbDestinationMessage.MESSAGE_FILTER, loader);

        return msg.message;
    }

    public void setActive(String sequenceId, long sequenceNumber) throws PersistentStoreException {
        // As in setMarked, ACTIVE_FILTER writes only the active column of the keyed row.
        DbDestinationMessage dbData = new DbDestinationMessage();
        dbData.waspInstancePK = waspInstance;
        dbData.sequenceIdPK = sequenceId;
        dbData.messageNumberPK = sequenceNumber;
        dbData.active = true;
        updateCommon(dbData, DbDestinationMessage.ACTIVE_FILTER);
    }

    public void setBlocked(String sequenceId, boolean newValue) throws PersistentStoreException {
        // Changes every message of the sequence for this wasp instance, in either direction.
        String sql = "UPDATE " + DbDestinationMessage.TABLE_NAME + " SET " + 
                DbDestinationMessage.BLOCKED_FIELD.name() + "=?" +
                        " WHERE " + DbDestinationMessage.SEQUENCE_ID_FIELD.name() + "=?" + 
                        "  AND " + DbDestinationMessage.WASP_INSTANCE_FIELD.name() + "=?";
        Constant[] parameters = {
            Constant.valueOf(newValue),
            Constant.valueOf(sequenceId),
            Constant.valueOf(waspInstance)
        };
        updateSqlCommon(sql, parameters);
    }

    public void deleteAll(String sequenceId) throws PersistentStoreException {
        deleteAll(theRightWaspExpr, DbDestinationMessage.SEQUENCE_ID_FIELD, sequenceId);
    }

    /**
     * The fields are public and named to match MESSAGE_AND_TIME_FILTER.
     */
    public static class MessageRecordImpl implements MessageStore.MessageRecord {
        public Externalizable message;
        public long timeWhenReceived;

        public Externalizable getMessage() {
            return message;
        }

        public long getTime() {
            return timeWhenReceived;
        }
    }

}
