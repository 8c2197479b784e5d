/*
 * Keeps the output sequence records of one instance in the DbOutputSequenceData table and serves
 * them through a single lazily built instance. getInstance creates the tables, then builds the
 * store, whose constructor sets the processing id of every row of this instance to -1. Each lookup
 * and delete ANDs its condition with theRightWaspExprData, so rows of other instances stay hidden.
 * Most methods get a transaction from DbTerminatorHelper.ensureTx and always hand it back with
 * DbTerminator.suspendTx in a finally block. findSequenceOwner is the one method that looks across
 * all instances, using plain JDBC on the same database.
 */
package com.ixretia.wasp.wsrm.store;

import com.garnetor.debug.Category;
import com.ixretia.database.ConnectionMonitor;
import com.ixretia.database.DatabaseCoreException;
import com.ixretia.database.TransactionManager;
import com.ixretia.persistence.PersistenceDbCoreException;
import com.ixretia.persistence.PersistenceException;
import com.ixretia.persistence.PersistenceManager;
import com.ixretia.persistence.ResultSetIterator;
import com.ixretia.persistence.query.Constant;
import com.ixretia.persistence.query.DeleteQuery;
import com.ixretia.persistence.query.Expression;
import com.ixretia.persistence.query.PersistentField;
import com.ixretia.persistence.query.Query;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.transaction.db.DbTerminator;
import org.ixretia.wasp.wsrm.store.OutputSequenceStore;
import org.ixretia.wasp.wsrm.store.PersistentStoreException;
import org.ixretia.wasp.wsrm.store.SequenceStore;

public class OutputSequenceStoreImpl extends SequenceStoreImpl implements OutputSequenceStore {

    private static Category log = Category.getCategory(OutputSequenceStoreImpl.class.getName());

    /**
     * Set by getInstance and cleared by destroyInstance; both hold the class lock, so only one
     * instance is built at a time.
     */
    private static OutputSequenceStoreImpl outputInstance = null;
    private static Class[] persistentClasses = {DbOutputSequenceData.class};

    /**
     * Condition "wasp instance field equals this instance's id", fixed at construction; queries
     * join it with AND to limit them to this instance's rows.
     */
    final Expression theRightWaspExprData;

    private static boolean tablesCreated = false;

    /**
     * Instance name cached by findSequenceOwner on its first local match; it stays null until
     * then.
     */
    private String waspInstanceName = null;

    /**
     * Static and synchronized, so concurrent first callers do not both create tables; if
     * createTables throws, the flag stays false and the next call tries again, with the error
     * wrapped as PersistentStorePersistenceException.
     */
    static synchronized void ensureTablesExist() throws PersistentStorePersistenceException {
        if (tablesCreated) {
            return ;
        }
        // The flag is set once createTables has succeeded. Later calls return at once until
        // destroyInstance clears it.
        PersistenceManager pm = PersistenceManager.getInstance();
        try {
            pm.createTables(persistentClasses, indexes);
            tablesCreated = true;
        } catch (PersistenceException pe) {
            throw new PersistentStorePersistenceException(pe);
        }
    }

    /**
     * Tables are ensured before construction because the constructor's init runs an UPDATE on this
     * table; if construction throws, outputInstance stays null and the next call retries.
     */
    public static synchronized SequenceStoreImpl getInstance() throws PersistentStoreException {

        if (outputInstance == null) {
            ensureTablesExist();
            outputInstance = new OutputSequenceStoreImpl(WaspInstanceHelper.getWaspInstance());
        }

        return outputInstance;
    }

    /**
     * Clearing both fields makes the next getInstance call run createTables again and build a
     * fresh store, which resets processing ids again.
     */
    static synchronized void destroyInstance() {
        tablesCreated = false;
        outputInstance = null;
    }

    private OutputSequenceStoreImpl(int _instance) throws PersistentStoreException {
        super(_instance);
        // Must be assigned before init and any query, since every lookup joins its condition with
        // this expression.
        theRightWaspExprData = DbOutputSequenceData.WASP_INSTANCE_FIELD.equal(_instance);
        init();
    }

    private void init() throws PersistentStorePersistenceException {
        String sql =
            new StringBuffer("UPDATE ").append(DbOutputSequenceData.PERS_CLASS.getName())
            .append(" SET ").append(DbOutputSequenceData.PROCESSING_ID_FIELD.name()).append("=?")
            .append(" WHERE ")
            .append(DbOutputSequenceData.WASP_INSTANCE_FIELD.name()).append("=?").toString();
        // Parameters bind in order: -1 to the processing id and this instance to the wasp instance
        // field; the (long) cast picks the long overload of Constant.valueOf.
        Constant[] parameter = new Constant[] {Constant.valueOf((long)-1), Constant.valueOf(waspInstance)};
        PersistentStoreImpl.updateSqlCommonStatic(sql, parameter);
    }

    public void insertSequence(SequenceStore.SequenceData sequenceData)
        throws PersistentStoreException {
        // The instance is stamped onto the record before insert, so the row matches
        // theRightWaspExprData and later lookups find it.
        sequenceData.setWaspInstance(waspInstance);
        insertCommon(sequenceData);
    }

    public void updateSequence(SequenceStore.SequenceData sequenceData)
        throws PersistentStoreException {
        sequenceData.setWaspInstance(waspInstance);
        // A count of 0 means no existing row matched, so the record is not created here; the
        // caller gets a PersistentStoreException instead.
        int updCnt = updateCommon(sequenceData, DbOutputSequenceData.EXCEPT_ENDPOINT_PATH);
        if (updCnt == 0) {
            throw new PersistentStoreException("Record " + sequenceData + " is not in DB");
        }
    }

    public SequenceStore.SequenceData getSequence(String id) throws PersistentStoreException {
        // The matching suspendTx in the finally block runs on every exit: a found row, a null
        // result or an exception.
        DbTerminator terminator = DbTerminatorHelper.ensureTx();
        try {
            Expression idCond = DbOutputSequenceData.ID_FIELD.equal(id);
            Expression pkCond = theRightWaspExprData.and(idCond);
            Query getQuery = new Query(pkCond);
            try {
                ResultSetIterator iter = getQuery.execute();
                // No row for this instance and id gives null; if several match, only the first is
                // returned.
                if (!iter.hasNext()) {
                    return null;
                }
                DbOutputSequenceData sequenceData = (DbOutputSequenceData) iter.next();
                return sequenceData;
            } finally {
                getQuery.close();
            }
        } catch (PersistenceException pe) {
            throw new PersistentStorePersistenceException(pe);
        } finally {
            DbTerminator.suspendTx(terminator);
        }
    }

    /**
     * Find output sequence by wire identifier.
     *
     * @param wireId wire identifier of sequence.
     * @return found sequence or <code>null</code> if not exists.
     * @throws PersistentStoreException if storage error occurred.
     */
    public SequenceStore.SequenceData getSequenceFromWireId(String wireId)
    	throws PersistentStoreException {
        DbTerminator terminator = DbTerminatorHelper.ensureTx();
        try {
            // Same pattern as getSequence but keyed on the wire id within this instance; only the
            // first match is returned.
            Expression wireIdCond = DbOutputSequenceData.WIRE_ID_FIELD.equal(wireId);
            Expression pkCond = theRightWaspExprData.and(wireIdCond);
            Query getQuery = new Query(pkCond);
            try {
                ResultSetIterator iter = getQuery.execute();
                if (!iter.hasNext()) {
                    return null;
                }
                DbOutputSequenceData sequenceData = (DbOutputSequenceData) iter.next();
                return sequenceData;
            } finally {
                getQuery.close();
            }
        } catch (PersistenceException pe) {
            throw new PersistentStorePersistenceException(pe);
        } finally {
            DbTerminator.suspendTx(terminator);
        }
    }

    /**
     * Method is not supported by output sequence store.
     *
     * @param createSequenceMessageId ID of sequence creation message.
     * @throws PersistentStoreException always.
     */
    public SequenceStore.SequenceData getSequenceFromCreateSequenceMessageId(String createSequenceMessageId)
    	throws PersistentStoreException {
        // Always throws; output sequence lookups go by id or wire id.
        throw new PersistentStoreException("This method cannot be called for output sequences");
    }

    public SequenceStore.SequenceData findSequence(String prefix)
        throws PersistentStoreException {

        // Asks for at most one row, so if several sequences share the prefix, the first one
        // returned by the query wins.
        List sequences = findSequenceInternal(prefix, 1);
        if (sequences.size() == 0) {
            return null;
        }
        else {
            return (SequenceStore.SequenceData)sequences.get(0);
        }
    }

    public List findSequences(String prefix) throws PersistentStoreException {
        // Passes 0 as the limit, which findSequenceInternal forwards unchanged to the Query
        // constructor.
        return findSequenceInternal(prefix, 0);
    }

    private List findSequenceInternal(String prefix, int limit) throws PersistentStorePersistenceException {

        DbTerminator terminator = DbTerminatorHelper.ensureTx();
        try {
            Query getQuery;
            // A null or empty prefix selects all sequences of this instance.
            if (prefix == null || prefix.equals("")) {
                //Select * From DbOutputSequenceData s where (...)
                getQuery = new Query(theRightWaspExprData, DbOutputSequenceData.class, null, limit);
            }
            else {
                //Select * From DbOutputSequenceData s where s.idPK like 'XX%' and (...)
                prefix = PersistentField.escapeLikePattern(prefix);
                // The prefix goes through escapeLikePattern before the trailing % is added, so
                // prefix "ab" becomes a pattern for ids that start with "ab".
                Expression idCond = DbOutputSequenceData.ID_FIELD.like(prefix + "%");
                Expression cond = theRightWaspExprData.and(idCond);
                getQuery = new Query(cond, DbOutputSequenceData.class, null, limit);
            }
            try {
                List results = new ArrayList();
                ResultSetIterator iter = getQuery.execute();
                while (iter.hasNext()) {
                    results.add(iter.next());
                }
                return results;
            } finally {
                getQuery.close();
            }
        } catch (PersistenceException pe) {
            throw new PersistentStorePersistenceException(pe);
        } finally {
            DbTerminator.suspendTx(terminator);
        }
    }

    public String[] findSequenceIDs (String endpointPath) throws PersistentStoreException {
        DbTerminator terminator = DbTerminatorHelper.ensureTx();
        try {
            Expression endpointPathCond = DbOutputSequenceData.ENDPOINT_PATH_FIELD.equal(endpointPath);
            Expression cond = endpointPathCond.and(theRightWaspExprData);
            // ID_FILTER is passed to the query and only idPK is read from each row; if nothing
            // matches, an empty array is returned.
            Query getQuery = new Query(cond, DbOutputSequenceData.ID_FILTER);
            try {
                List results = new ArrayList();
                ResultSetIterator iter = getQuery.execute();
                while (iter.hasNext()) {
                    DbOutputSequenceData curSeqData = (DbOutputSequenceData) iter.next();
                    results.add(curSeqData.idPK);
                }
                return (String[])results.toArray(new String[results.size()]);
            } finally {
                getQuery.close();
            }
        } catch (PersistenceException pe) {
            throw new PersistentStorePersistenceException(pe);
        } finally {
            DbTerminator.suspendTx(terminator);
        }
    }

    public void removeSequence(String id) throws PersistentStoreException {
        DbTerminator terminator = DbTerminatorHelper.ensureTx();
        try {
            Expression deleteCond = DbOutputSequenceData.ID_FIELD.equal(id);
            // The delete is limited to this instance; the deleted row count is ignored, so an
            // unknown id is not an error.
            DeleteQuery dq = new DeleteQuery(theRightWaspExprData.and(deleteCond));
            dq.execute();
        } catch (PersistenceException pe) {
            throw new PersistentStorePersistenceException(pe);
        } finally {
            DbTerminator.suspendTx(terminator);
        }
    }

    /**
     * Method returns correct instance name when the sequence wireId is stored under a specific Wasp instance
     * within this domain. It should return either the correct instance name (the one that contains specified
     * sequence wireId) or null (when the sequence wireId does not exist under this domain at all)
     */
    public String findSequenceOwner(String wireId) throws PersistentStoreException {
        try {
            // A read-only transaction is begun directly on the TransactionManager and always ended
            // in the inner finally block.
            TransactionManager txMgr = PersistenceManager.getInstance().getDatabase().getTransactionManager();
            txMgr.beginReadOnly();
            try {
                // check in current Wasp database
                Expression sequence = DbOutputSequenceData.WIRE_ID_FIELD.equal(wireId);
                Query checkQ = new Query(theRightWaspExprData.and(sequence));
                // First step: count matches for this instance; on a hit, the name comes from the
                // "wasp.instance.name" initial argument and is cached.
                if (checkQ.countRows() != 0) {
                    if (waspInstanceName == null) {
                        waspInstanceName = (String) Wasp.getInitialArguments().get("wasp.instance.name");
                    }
                    return waspInstanceName;
                }
                // check in different instances in this Wasp domain
                ConnectionMonitor conn = txMgr.getConnection();
                PreparedStatement pstmt = null;
                try {
                    // Second step: this query has no instance condition, so it searches rows of
                    // every instance in the shared database and uses the first row's instance
                    // code.
                    pstmt = conn.prepareStatement("SELECT waspInstancePK FROM DbOutputSequenceData WHERE wireId=?");
                    pstmt.setString(1, wireId);
                    ResultSet rs = pstmt.executeQuery();
                    if (!rs.next()) { // sequence not in this Wasp domain
                        return null;
                    }
                    int waspId = rs.getInt(1);
                    // The first statement is closed before pstmt is reused, so the finally block
                    // closes only the second one; on the early null return it closes the first.
                    conn.close(pstmt);
                    // Translates the numeric instance code into its name through the WaspInstances
                    // table.
                    pstmt = conn.prepareStatement("SELECT waspInstanceNamePK FROM WaspInstances WHERE waspInstanceCode=?");
                    pstmt.setInt(1, waspId);
                    rs = pstmt.executeQuery();
                    if (!rs.next()) { // should never happen
                        // A code with no WaspInstances row is reported as PersistentStoreException
                        // with the code in the message.
                        throw new PersistentStoreException("Cannot translate waspId to wasp.instance.name: " + waspId);
                    }
                    else {
                        return rs.getString(1);
                    }
                }
                finally {
                    if (pstmt != null) {
                        conn.close(pstmt);
                    }
                }
            } finally {
                txMgr.end();
            }
        } catch (PersistenceDbCoreException pe) {
            throw new PersistentStorePersistenceException(pe);
        } catch (DatabaseCoreException pe) {
            throw new PersistentStorePersistenceException(pe);
        } catch (SQLException se) {
            throw new PersistentStorePersistenceException(se);
        } catch (PersistenceException pe) {
            throw new PersistentStorePersistenceException(pe);
        }
    }
}
