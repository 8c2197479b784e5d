/*
 * Persists outgoing reliable-messaging messages of one wasp instance in a database table, each row
 * keyed by instance, sequence id and message number. getInstance lazily builds one shared store:
 * it first makes sure the table and its index exist, and the constructor then marks every stored
 * message of this instance as blocked and not active. Callers insert messages, fetch unblocked
 * inactive ones oldest first, and flip the active flag or set a new reschedule time per message.
 * They can also block, unblock or deactivate whole sequences, and delete by message-number
 * intervals. Methods that open a transaction here pair DbTerminatorHelper.ensureTx with
 * DbTerminator.suspendTx in a finally block, and they rethrow persistence failures as
 * PersistentStorePersistenceException.
 */
package com.ixretia.wasp.wsrm.store;

import com.garnetor.debug.Category;
import com.ixretia.database.DatabaseCoreException;
import com.ixretia.database.TransactionManager;
import com.ixretia.persistence.PersistenceDbCoreException;
import com.ixretia.persistence.PersistenceException;
import com.ixretia.persistence.PersistenceManager;
import com.ixretia.persistence.PersistenceSqlException;
import com.ixretia.persistence.query.Constant;
import com.ixretia.persistence.query.DeleteQuery;
import com.ixretia.persistence.query.Expression;
import com.ixretia.persistence.query.OrderBy;
import com.ixretia.persistence.query.PersistentFieldCollection;
import com.ixretia.persistence.query.PersistentFieldFilter;
import com.ixretia.persistence.query.PersistentFieldFilterImpl;
import com.ixretia.persistence.query.Query;

import java.io.Externalizable;
import java.sql.SQLException;
import java.util.Iterator;

import org.garnetor.util.LongSet;
import org.ixretia.wasp.transaction.db.DbTerminator;
import org.ixretia.wasp.wsrm.store.MessageStore;
import org.ixretia.wasp.wsrm.store.PersistentStoreException;
import org.ixretia.wasp.wsrm.store.SourceMessageStore;

/**
 * <p>
 * Implementation of WSRM source messages persistent store. All methods work
 * only with the messages of one instance distinguished by waspInstance.
 * </p>
 */
public class SourceMessageStoreImpl extends MessageStoreImpl
      implements SourceMessageStore
{

    private static Category log = Category.getCategory(
          "com.ixretia.wasp.persistentstore.DbSourceMsgPersistentStore");

    /**
     * The shared store; null until the first getInstance call, and null again after
     * destroyInstance.
     */
    private static SourceMessageStoreImpl instance = null;

    /**
     * Classes whose tables ensureTablesExist creates; passed to createTables together with
     * indexes.
     */
    private static final Class[] persistentClasses = new Class[]{
       DbSourceMessage.class
    };

    /**
     * Composite index whose columns match what select(int, ClassLoader) filters and sorts on: wasp
     * instance equal, blocked false, active false, ordered by time.
     */
    private static final PersistentFieldCollection instanceBlockedActiveTime;

    private static final PersistentFieldCollection[] indexes;

    static {
        instanceBlockedActiveTime = new PersistentFieldCollection();
        instanceBlockedActiveTime.add(DbSourceMessage.WASP_INSTANCE_FIELD);
        instanceBlockedActiveTime.add(DbSourceMessage.BLOCKED_FIELD);
        instanceBlockedActiveTime.add(DbSourceMessage.ACTIVE_FIELD);
        instanceBlockedActiveTime.add(DbSourceMessage.TIME_FIELD);
        indexes = new PersistentFieldCollection[]{
           instanceBlockedActiveTime

        };
    }

    /**
     * Guarded by the class lock, since only the static synchronized methods touch it; it is set
     * only after createTables succeeds, so a failed attempt is retried on the next call.
     */
    private static boolean tablesCreated = false;

    /**
     * Creates the tables at most once per reset; SourceMessageStoreManagementImpl.ensureInit calls
     * it too, without creating a store.
     */
    static synchronized void ensureTablesExist()
          throws PersistentStorePersistenceException
    {
        if (tablesCreated) {
            return;
        }

        PersistenceManager pm = PersistenceManager.getInstance();
        try {
            pm.createTables(persistentClasses, indexes);
            tablesCreated = true;
        } catch (PersistenceException e) {
            throw new PersistentStorePersistenceException(e);
        }
    }

    /**
     * Returns instance of <code>SourceMessageStoreImpl</code> object that
     * store WsrmMessage to the database.
     *
     * @return instance of <code>SourceMessageStoreImpl</code> object that
     *         store WsrmMessage to the database
     */
    public static synchronized SourceMessageStoreImpl getInstance()
          throws PersistentStoreException
    {
        // Tables are ensured before construction because the constructor's init runs an UPDATE
        // against the message table.
        if (instance == null) {
            ensureTablesExist();
            // specified wasp instance
            instance = new SourceMessageStoreImpl(WaspInstanceHelper.getWaspInstance());
        }
        return instance;
    }


    /**
     * Clearing both flags makes the next getInstance check the tables again and rerun init, which
     * blocks and deactivates this instance's messages once more.
     */
    static synchronized void destroyInstance() {
        tablesCreated = false;
        instance = null;
    }


    /**
     * Condition "wasp instance equals this store's number", ANDed into the expression queries
     * below so they only see this instance's rows.
     */
    private final Expression theRightWaspExpr;


    /**
     * Iterator over a metadata-only query that hands out the metadata field of each loaded row
     * instead of the row object.
     */
    private static class SelectMetadaIteratorWrappper extends MessageStoreImpl.QueryResultSetIteratorWrapper
    {

        SelectMetadaIteratorWrappper(Query query, ClassLoader loader)
              throws PersistenceException
        {
            super(query, loader);
        }

        public Object next() {
            DbSourceMessage msg = (DbSourceMessage) super.next();
            return msg.metadata;
        }
    }

    /**
     * Limits the select(int, ClassLoader) result mapping to the message and timeToReschedule
     * fields of MessageRecordImpl.
     */
    private final static PersistentFieldFilter MESSAGE_TIME_FILTER;

    /**
     * Result type of select(int, ClassLoader); its field names must match the names listed in
     * MESSAGE_TIME_FILTER.
     */
    public static class MessageRecordImpl
            implements MessageStore.MessageRecord
    {

        public Externalizable message;
        public long timeToReschedule;

        public Externalizable getMessage() {
            return message;
        }

        public long getTime() {
            return timeToReschedule;
        }
    }

    static {
        MESSAGE_TIME_FILTER = PersistentFieldFilterImpl.getPositiveFilter(
              MessageRecordImpl.class,
              new String[]{"message", "timeToReschedule"});
    }

    private SourceMessageStoreImpl(int waspInstance) throws PersistentStorePersistenceException {
        super(waspInstance);

        // Built once, because the instance number is fixed for the lifetime of the store.
        theRightWaspExpr = DbSourceMessage.WASP_INSTANCE_FIELD.equal(waspInstance);

        init();
    }

    /**
     * After this runs, select(int, ClassLoader) returns none of this instance's messages until
     * setBlocked(sequenceId, false) unblocks their sequence.
     */
    private void init()
          throws PersistentStorePersistenceException
    {
		// marks all messages of this instance as blocked and not active
		String sql = new StringBuffer()
				.append("UPDATE ").append(DbSourceMessage.TABLE_NAME)
				.append(" SET ").append(DbSourceMessage.BLOCKED_FIELD.name()).append("=?")
				.append(" , ").append(DbSourceMessage.ACTIVE_FIELD.name()).append("=?")
				.append(" WHERE ").append(DbSourceMessage.WASP_INSTANCE_FIELD.name()).append("=?").toString();
		// Order matches the placeholders: blocked = true, active = false, then the instance
		// number.
		Constant parameters[] = { Constant.valueOf(true), Constant.valueOf(false), Constant.valueOf(waspInstance) };
		PersistentStoreImpl.updateSqlCommonStatic(sql, parameters);

    }

    public void insert(String sequenceId, long msgNum,
                       Externalizable message, Externalizable metadata,
                       long timeToReschedule, boolean active
    ) throws PersistentStoreException
    {
        // The row starts unblocked and with a null message; the message column is filled by the
        // update below.
        DbSourceMessage dbData = new DbSourceMessage(waspInstance, sequenceId, msgNum, false, active, timeToReschedule, metadata, null);
        DbTerminator terminator = DbTerminatorHelper.ensureTx();
        try {
            TransactionManager tm = persMgr.getDatabase().getTransactionManager();
            // Insert and message update share one read-write transaction, so both are committed or
            // both are rolled back.
            tm.beginReadWrite();
            boolean ok = false;
            try {
                persMgr.insert(dbData);

                // the message itself is written by a separate update
                dbData.message = message;
                persMgr.update(dbData, DbSourceMessage.MESSAGE_FILTER);
                tm.commit();
                ok = true;
            } finally {
                // ok turns true only after commit, so an exception from insert, update or commit
                // rolls back before reaching the catch blocks below.
                if (!ok)
                    tm.rollback();
            }
        } catch (PersistenceException e) {
            throw new PersistentStorePersistenceException(e);
        } catch (DatabaseCoreException e) {
            // Core and SQL failures are first wrapped in persistence exceptions, so callers only
            // ever see PersistentStorePersistenceException.
            throw new PersistentStorePersistenceException(new PersistenceDbCoreException(e));
        } catch (SQLException e) {
            throw new PersistentStorePersistenceException(new PersistenceSqlException(e));
        } finally {
            DbTerminator.suspendTx(terminator);
        }
    }

    /**
     * Returns a lazy iterator over the metadata of the sequence's messages whose numbers lie in
     * any interval. The query stays open for the iterator and is closed here only if building
     * fails. Empty intervals make createMsgNumCond throw IllegalArgumentException, which is not
     * caught here.
     */
    public Iterator selectMetadata(String sequenceId, LongSet intervals, ClassLoader classLoader
    ) throws PersistentStoreException
    {
        Query getQ = null;
        DbTerminator terminator = DbTerminatorHelper.ensureTx();
        try {
            Expression seqCond = DbSourceMessage.SEQUENCE_ID_FIELD.equal(sequenceId);
            Expression msgNumCond = createMsgNumCond(intervals);

            Expression getCond = theRightWaspExpr.and(seqCond.and(msgNumCond));
            getQ = new Query(getCond, DbSourceMessage.METADATA_FILTER);
            return new SelectMetadaIteratorWrappper(getQ, classLoader);
        } catch (PersistenceException e) {
            // getQ is still null when the failure happened before the Query was built.
            if (getQ != null) {
                // the query holds an open connection, it has to be closed explicitly
                getQ.close();
            }
            throw new PersistentStorePersistenceException(e);
        } finally {
            DbTerminator.suspendTx(terminator);
        }
    }

    /**
     * ORs one BETWEEN clause per interval point; for intervals {1..3, 7..7} the result is msgNum
     * BETWEEN 1 AND 3 OR msgNum BETWEEN 7 AND 7.
     */
    private Expression createMsgNumCond(LongSet intervals) {
        Expression msgNumCond = null;
        for (Iterator intervalIter = intervals.getPoints(); intervalIter.hasNext(); ) {
            LongSet.LongPoint cpoint = (LongSet.LongPoint) intervalIter.next();
            long clower = cpoint.getLower();
            long cupper = cpoint.getUpper();
            Expression cbetweenEpr = DbSourceMessage.MSG_NUM_FIELD.between(clower, cupper);
            if (msgNumCond == null) {
                msgNumCond = cbetweenEpr;
            } else {
                msgNumCond = msgNumCond.or(cbetweenEpr);
            }
        }
        // An empty set yields no clause at all, so it is rejected rather than handed on to and().
        if (msgNumCond == null) {
            throw new IllegalArgumentException("Param 'intervals' is empty");
        }
        return msgNumCond;
    }

    /**
     * Only the key fields and active are set; ACTIVE_FILTER limits the update to the active column
     * of the row with that key.
     */
    public void setActive(String sequenceId, long messageNumber
    ) throws PersistentStoreException
    {
        DbSourceMessage dbData = new DbSourceMessage();
        dbData.waspInstancePK = waspInstance;
        dbData.sequenceIdPK = sequenceId;
        dbData.messageNumberPK = messageNumber;
        dbData.active = true;
        updateCommon(dbData, DbSourceMessage.ACTIVE_FILTER);
    }

    public void updateTimeToReschedule(String sequenceId, long messageNumber, long timeToReschedule
    ) throws PersistentStoreException
    {
        DbSourceMessage dbData = new DbSourceMessage();
        dbData.waspInstancePK = waspInstance;
        dbData.sequenceIdPK = sequenceId;
        dbData.messageNumberPK = messageNumber;
        // Clearing active together with the new time lets select(int, ClassLoader) pick the
        // message again, ordered by that time, provided its sequence is not blocked.
        dbData.active = false;
        dbData.timeToReschedule = timeToReschedule;
        updateCommon(dbData, DbSourceMessage.TIME_ACTIVE_FILTER);
    }

    public void delete(String sequenceId, LongSet intervals
    ) throws PersistentStoreException
    {
        // Returning early skips createMsgNumCond, which would throw on an empty set;
        // selectMetadata has no such guard.
        if (intervals.isEmpty()) {
            return;
        }
        DbTerminator terminator = DbTerminatorHelper.ensureTx();
        try {
            Expression seqCond = DbSourceMessage.SEQUENCE_ID_FIELD.equal(sequenceId);
            Expression msgNumCond = createMsgNumCond(intervals);
            Expression deleteCond = theRightWaspExpr.and(seqCond.and(msgNumCond));

            DeleteQuery deleteQ = new DeleteQuery(deleteCond);
            deleteQ.execute();
        } catch (PersistenceException e) {
            throw new PersistentStorePersistenceException(e);
        } finally {
            DbTerminator.suspendTx(terminator);
        }
    }

    /**
     * One raw UPDATE sets the blocked flag on every message of the sequence in this instance; the
     * parameters follow the placeholder order.
     */
    public void setBlocked(String sequenceId, boolean newValue
    ) throws PersistentStoreException
    {

        String sql = new StringBuffer()
              .append("UPDATE ").append(DbSourceMessage.TABLE_NAME)
              .append(" SET ").append(DbSourceMessage.BLOCKED_FIELD.name()).append("=?")
              .append(" WHERE ").append(DbSourceMessage.SEQUENCE_ID_FIELD.name()).append("=?")
              .append("  AND ").append(DbSourceMessage.WASP_INSTANCE_FIELD.name()).append("=?")
              .toString();

        Constant parameters[] = {
           Constant.valueOf(newValue),
           Constant.valueOf(sequenceId),
           Constant.valueOf(waspInstance)
        };

        updateSqlCommon(sql, parameters);
    }

    /**
     * Sets active to false on every message of the sequence in this instance with one UPDATE.
     */
    public void clearActive(String sequenceId
    ) throws PersistentStoreException
    {

        String sql = new StringBuffer()
              .append("UPDATE ").append(DbSourceMessage.TABLE_NAME)
              .append(" SET ").append(DbSourceMessage.ACTIVE_FIELD.name()).append("=?")
              .append(" WHERE ").append(DbSourceMessage.SEQUENCE_ID_FIELD.name()).append("=?")
              .append("  AND ").append(DbSourceMessage.WASP_INSTANCE_FIELD.name()).append("=?")
              .toString();

        Constant parameters[] = {
           Constant.valueOf(false),
           Constant.valueOf(sequenceId),
           Constant.valueOf(waspInstance)
        };

        updateSqlCommon(sql, parameters);
    }


    /**
     * Returns up to number records, oldest time first, of unblocked inactive messages of this
     * instance, each holding only the message and its reschedule time.
     */
    public Iterator select(int number, ClassLoader classLoader)
          throws PersistentStoreException
    {
        DbTerminator terminator = DbTerminatorHelper.ensureTx();
        try {
            // only messages that are neither blocked nor active
            Expression notBlocked = DbSourceMessage.BLOCKED_FIELD.equal(false);
            Expression notActive = DbSourceMessage.ACTIVE_FIELD.equal(false);

            // oldest first
            OrderBy order = new OrderBy();
            order.addAsc(DbSourceMessage.TIME_FIELD);

            Query getQ =
              new Query(
                 theRightWaspExpr.and(notBlocked).and(notActive)
                 , MessageRecordImpl.class
                 , order
                 , MESSAGE_TIME_FILTER
                 , number
              );
            // On failure the open query is closed here and the exception is rethrown to the outer
            // catch for wrapping; on success the query stays open inside the returned iterator.
            try {
                return new QueryResultSetIteratorWrapper(getQ, classLoader);
            } catch (PersistenceException e) {
                getQ.close();
                throw e;
            }
        } catch (PersistenceException e) {
            throw new PersistentStorePersistenceException(e);
        } finally {
            DbTerminator.suspendTx(terminator);
        }
    }

    /**
     * Looks up one row by instance, sequence id and message number, loading only the message
     * column.
     */
    public Externalizable select(String sequenceId, long messageNumber, ClassLoader classLoader)
          throws PersistentStoreException
    {
        DbSourceMessage msg = (DbSourceMessage) selectCommon(theRightWaspExpr, DbSourceMessage.SEQUENCE_ID_FIELD, sequenceId, DbSourceMessage.MSG_NUM_FIELD, messageNumber, DbSourceMessage.MESSAGE_FILTER, classLoader);
        return msg.message;
    }




    /**
     * Same lookup and column as select(String, long, ClassLoader), but done through
     * selectCommonNoNullCheck.
     */
    public Externalizable selectMessage(String sequenceId, long messageNumber, ClassLoader classLoader)
          throws PersistentStoreException
    {
        DbSourceMessage msg = (DbSourceMessage) selectCommonNoNullCheck(theRightWaspExpr, DbSourceMessage.SEQUENCE_ID_FIELD, sequenceId, DbSourceMessage.MSG_NUM_FIELD, messageNumber, DbSourceMessage.MESSAGE_FILTER, classLoader);
        return msg.message;
    }

    /**
     * Removes every message of the sequence, limited to this instance through theRightWaspExpr.
     */
    public void deleteAll(String sequenceId) throws PersistentStoreException {
        deleteAll(theRightWaspExpr, DbSourceMessage.SEQUENCE_ID_FIELD, sequenceId);
    }
}
