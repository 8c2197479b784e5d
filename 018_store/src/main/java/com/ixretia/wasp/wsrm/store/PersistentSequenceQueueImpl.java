/*
 * Keeps a per-instance queue of reliable-messaging sequences in a database table. getInstance
 * creates the tables and index on first use, then hands out one shared object whose constructor
 * fixes a filter on the instance number, so every delete and query touches only this instance's
 * rows. Each operation runs between DbTerminatorHelper.ensureTx and DbTerminator.suspendTx, the
 * latter in a finally block so it runs even when the persistence layer throws. getFirstSequence
 * reads the highest-priority row of a queue into QueueRecordImpl.
 */
package com.ixretia.wasp.wsrm.store;

import com.ixretia.persistence.PersistenceException;
import com.ixretia.persistence.PersistenceManager;
import com.ixretia.persistence.ResultSetIterator;
import com.ixretia.persistence.query.DeleteQuery;
import com.ixretia.persistence.query.Expression;
import com.ixretia.persistence.query.OrderBy;
import com.ixretia.persistence.query.PersistentFieldCollection;
import com.ixretia.persistence.query.Query;

import org.ixretia.logging.Category;
import org.ixretia.wasp.transaction.db.DbTerminator;
import org.ixretia.wasp.wsrm.store.PersistentSequenceQueue;
import org.ixretia.wasp.wsrm.store.PersistentStoreException;

public class PersistentSequenceQueueImpl extends PersistentStoreImpl implements PersistentSequenceQueue {

    /**
     * Class objects are cached here on first lookup through classForName; building
     * persistentClasses fills dbSequenceQueueClass, so the index declaration finds it already set.
     */
    static Class dbSequenceQueueClass;
    static Class queueRecordImplClass;
    static Class persistentSequenceQueueImplClass;

    private static final Category log = Category.getCategory((persistentSequenceQueueImplClass == null ? (persistentSequenceQueueImplClass = classForName("com.ixretia.wasp.wsrm.store.PersistentSequenceQueueImpl")) : persistentSequenceQueueImplClass).getName());

    private static PersistentSequenceQueueImpl instance = null;

    private static Class[] persistentClasses = new Class[] {dbSequenceQueueClass == null ? (dbSequenceQueueClass = classForName("com.ixretia.wasp.wsrm.store.DbSequenceQueue")) : dbSequenceQueueClass};
    /**
     * The index covers the instance, queue and priority columns, which are the columns
     * getFirstSequence filters on and sorts by.
     */
    private static PersistentFieldCollection maxSeqPriorityIndex = new PersistentFieldCollection(dbSequenceQueueClass == null ? (dbSequenceQueueClass = classForName("com.ixretia.wasp.wsrm.store.DbSequenceQueue")) : dbSequenceQueueClass, new String[] {"waspInstancePK", "queueIdPK", "priority"});

    private static PersistentFieldCollection[] indexes = new PersistentFieldCollection[] {maxSeqPriorityIndex};

    private boolean tablesCreated = false;

    /**
     * Synchronized on the class so concurrent first callers cannot create the tables twice at
     * once; failures are rethrown wrapped in PersistentStorePersistenceException.
     */
    static synchronized void ensureTablesExist() throws PersistentStorePersistenceException {
        PersistenceManager pm = PersistenceManager.getInstance();

        try {
            pm.createTables(persistentClasses, indexes);
        } catch (PersistenceException ex) {
            throw new PersistentStorePersistenceException(ex);
        }
    }

    /**
     * Tables are created only while instance is null; after destroyInstance the next call runs
     * table creation again and reads the instance number anew.
     */
    public synchronized static PersistentSequenceQueueImpl getInstance() throws PersistentStoreException {
        if (instance == null) {
            PersistentSequenceQueueImpl.ensureTablesExist();
            instance = new PersistentSequenceQueueImpl(WaspInstanceHelper.getWaspInstance());
        }
        return instance;
    }

    /**
     * And-ed into every delete and query here so rows of other instances are never touched.
     */
    final Expression theRightWaspExprQueue;


    private PersistentSequenceQueueImpl(int waspInstance) throws PersistentStoreException {
        super(waspInstance);
        theRightWaspExprQueue = DbSequenceQueue.WASP_INSTANCE_FIELD.equal(waspInstance);
    }


    static synchronized void destroyInstance() {
        instance = null;
    }


    public void enqueueSequence(String id, boolean output, String queueID, long priority) throws PersistentStoreException {
        DbSequenceQueue queueData = new DbSequenceQueue(waspInstance, id, output, queueID, priority);

        DbTerminator terminator = DbTerminatorHelper.ensureTx();
        try {
            persMgr.insert(queueData);
        } catch (PersistenceException ex) {
            throw new PersistentStorePersistenceException(ex);
        } finally {
            DbTerminator.suspendTx(terminator);
        }
    }

    /**
     * Passes a full row to updateCommon with no field filter and drops the returned row count.
     */
    public void updateSequence(String id, boolean output, String queueID, long priority) throws PersistentStoreException {
        DbSequenceQueue queueData = new DbSequenceQueue(waspInstance, id, output, queueID, priority);

        updateCommon(queueData, null);
    }


    /**
     * Deletes only rows matching id, direction and queue together.
     */
    public void removeSequence(String id, boolean output, String queueID) throws PersistentStorePersistenceException {
        DbTerminator terminator = DbTerminatorHelper.ensureTx();
        try {
            Expression seqIdCond = DbSequenceQueue.ID_PERS_FIELD.equal(id);
            Expression outputCond = DbSequenceQueue.OUTPUT_PERS_FIELD.equal(output);
            Expression queueIdCond = DbSequenceQueue.QUEUE_ID_PERS_FIELD.equal(queueID);
            Expression deleteCond = seqIdCond.and(outputCond).and(queueIdCond);

            DeleteQuery dq = new DeleteQuery(theRightWaspExprQueue.and(deleteCond));

            dq.execute();
        } catch (PersistenceException ex) {
            throw new PersistentStorePersistenceException(ex);
        } finally {
            DbTerminator.suspendTx(terminator);
        }
    }



    /**
     * Returns null when the queue has no rows for this instance.
     */
    public QueueRecord getFirstSequence(String queueId) throws PersistentStoreException {
        final DbTerminator terminator = DbTerminatorHelper.ensureTx();

        try {
            Expression chooseQueue = DbSequenceQueue.QUEUE_ID_PERS_FIELD.equal(queueId);

            OrderBy order = new OrderBy();
            // Descending order puts the largest priority first, so the single row requested below
            // is the highest-priority sequence; for priorities 3, 9 and 5 the record with 9 is
            // returned.
            order.addDesc(DbSequenceQueue.PRIORITY_PERS_FIELD);

            // The last argument asks for one row, and QueueRecordImpl is the class the rows are
            // read into.
            Query firstInQueue = new Query(theRightWaspExprQueue.and(chooseQueue), queueRecordImplClass == null ? (queueRecordImplClass = classForName("com.ixretia.wasp.wsrm.store.PersistentSequenceQueueImpl$QueueRecordImpl")) : queueRecordImplClass, order, 1);

            try {
                ResultSetIterator i = firstInQueue.execute();

                if (i.hasNext()) {
                    final QueueRecord result = (QueueRecord)i.next();

                    return result;
                } else {
                    return null;
                }
            } finally {
                // Closed before the outer finally suspends the transaction, on both the found and
                // the not-found path.
                firstInQueue.close();
            }
        } catch (PersistenceException ex) {
            throw new PersistentStorePersistenceException(ex);
        } finally {
            DbTerminator.suspendTx(terminator);
        }
    }


    /**
     * Removes the queue entries of the given sequence.
     */

    public void removeSequence(String id, boolean output) throws PersistentStoreException {
        final DbTerminator terminator = DbTerminatorHelper.ensureTx();

        try {
            // Unlike the three-argument overload, no queue condition is added, so the sequence's
            // rows are removed from every queue of this instance.
            Expression deleteFromQueueCond = (DbSequenceQueue.ID_PERS_FIELD.equal(id).and(DbSequenceQueue.OUTPUT_PERS_FIELD.equal(output)));
            DeleteQuery queueDq = new DeleteQuery(theRightWaspExprQueue.and(deleteFromQueueCond));

            queueDq.execute();

        } catch (PersistenceException ex) {
            throw new PersistentStorePersistenceException(ex);
        } finally {
            DbTerminator.suspendTx(terminator);
        }
    }


    /**
     * Result type for getFirstSequence; it is handed to the query as the class its row is read
     * into.
     */
    public static class QueueRecordImpl implements QueueRecord {

        public String idPK;
        public boolean outputPK;
        public long priority;

        public QueueRecordImpl() {
        }

        public String getID() {
            return idPK;
        }

        public boolean isOutput() {
            return outputPK;
        }

        public long getPriority() {
            return priority;
        }

        public String toString() {
            return "QueueRecordImpl: id=" + idPK + " output=" + outputPK + " priority=" + priority;
        }
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so it can be used inside
     * static field initializers.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

}
