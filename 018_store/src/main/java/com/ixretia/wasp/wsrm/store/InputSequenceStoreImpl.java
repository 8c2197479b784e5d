/*
 * Provides the database-backed store of input sequences for one wasp instance, as a lazily created
 * singleton. getInstance first makes sure the DbInputSequenceData table exists, then builds the
 * store, whose constructor resets the processing id of this instance's rows. Every query, update
 * and delete is limited by theRightWaspExprData, so rows belonging to other instances are never
 * read or changed through the normal paths; findSequenceOwner is the one place that looks across
 * instances, with raw SQL. Each database access runs between DbTerminatorHelper.ensureTx and
 * DbTerminator.suspendTx, and checked persistence errors are rethrown as
 * PersistentStorePersistenceException.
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
import org.ixretia.wasp.wsrm.store.InputSequenceStore;
import org.ixretia.wasp.wsrm.store.PersistentStoreException;
import org.ixretia.wasp.wsrm.store.SequenceStore;

public class InputSequenceStoreImpl extends SequenceStoreImpl
        implements InputSequenceStore
{
    // lazily resolved class references
    static Class inputSequenceStoreImplClass;
    static Class dbInputSequenceDataClass;

    /**
     * The logger category is named after this class.
     */
    private static Category log = Category.getCategory((inputSequenceStoreImplClass == null ? (inputSequenceStoreImplClass = classForName("com.ixretia.wasp.wsrm.store.InputSequenceStoreImpl")) : inputSequenceStoreImplClass).getName());

    private static InputSequenceStoreImpl inputInstance = null;

    /**
     * The single persistent class passed to createTables; it is resolved when this class is
     * initialized.
     */
    private static Class[] persistentClasses = new Class[]{dbInputSequenceDataClass == null ? (dbInputSequenceDataClass = classForName("com.ixretia.wasp.wsrm.store.DbInputSequenceData")) : dbInputSequenceDataClass};

    /**
     * Shared by ensureTablesExist and destroyInstance; both are synchronized on the class.
     */
    private static boolean tablesCreated = false;

    /**
     * Runs createTables at most once until destroyInstance clears the flag. The flag is set after
     * createTables succeeds, so a failed creation is attempted again by the next call.
     */
    static synchronized void ensureTablesExist() throws PersistentStorePersistenceException {
        if (tablesCreated) {
            return;
        }
        final PersistenceManager pm = PersistenceManager.getInstance();
        try {
            pm.createTables(persistentClasses, indexes);
            tablesCreated = true;
        } catch (PersistenceException e) {
            throw new PersistentStorePersistenceException(e);
        }
    }

    /**
     * Tables are ensured before the constructor runs because the constructor immediately issues an
     * UPDATE against the table. If table creation or construction throws, inputInstance stays null
     * and the next call tries again.
     */
    public static synchronized SequenceStoreImpl getInstance()
            throws PersistentStoreException {
        if (inputInstance == null) {
            ensureTablesExist();
            inputInstance = new InputSequenceStoreImpl(WaspInstanceHelper.getWaspInstance());
        }
        return inputInstance;
    }

    /**
     * Clearing both fields makes the next getInstance recheck the tables and rerun the
     * constructor's processing-id reset.
     */
    static synchronized void destroyInstance() {
        tablesCreated = false;
        inputInstance = null;
    }


    /**
     * Condition WASP_INSTANCE_FIELD = waspInstance, ANDed into every lookup and delete so only
     * this instance's rows match; waspInstance is set by the super constructor, which runs before
     * this assignment.
     */
    final Expression theRightWaspExprData;

    private InputSequenceStoreImpl(int waspInstance)
            throws PersistentStoreException {
        super(waspInstance);

        theRightWaspExprData = DbInputSequenceData.WASP_INSTANCE_FIELD.equal(waspInstance);

        init();
    }

    /**
     * Sets PROCESSING_ID_FIELD to -1 on every row of this instance, for example for instance 3 the
     * parameters are -1 and 3. Because it runs from the constructor, it happens once per created
     * singleton.
     */
    private void init() throws PersistentStorePersistenceException {
        String sql = "UPDATE " + DbInputSequenceData.PERS_CLASS.getName() +
                " SET " + DbInputSequenceData.PROCESSING_ID_FIELD.name() + "=?" +
                " WHERE " + DbInputSequenceData.WASP_INSTANCE_FIELD.name() + "=?";
        Constant[] parameter = new Constant[]{Constant.valueOf(-1L), Constant.valueOf(waspInstance)};
        updateSqlCommonStatic(sql, parameter);
    }

    /**
     * Stamps this instance's number onto the caller's record before inserting, so the row later
     * falls inside theRightWaspExprData.
     */
    public void insertSequence(SequenceStore.SequenceData sequenceData)
            throws PersistentStoreException {
        sequenceData.setWaspInstance(waspInstance);
        insertCommon(sequenceData);
    }

    public void updateSequence(SequenceStore.SequenceData sequenceData)
            throws PersistentStoreException {
        sequenceData.setWaspInstance(waspInstance);
        // The EXCEPT_ENDPOINT_PATH filter is passed so the update works on a limited set of
        // fields. A count of zero means no matching row, so updating a record that is missing or
        // owned by another instance raises an exception instead of passing silently.
        int updCnt = updateCommon(sequenceData, DbInputSequenceData.EXCEPT_ENDPOINT_PATH);
        if (updCnt == 0) {
            throw new PersistentStoreException("Record " + sequenceData + " is not in DB");
        }
    }

    /**
     * Looks up by id within this instance and returns the first row, or null if none. The query is
     * closed in the inner finally before the transaction is suspended in the outer one.
     */
    public SequenceStore.SequenceData getSequence(String id)
            throws PersistentStoreException {
        DbTerminator terminator = DbTerminatorHelper.ensureTx();
        try {
            // WHERE pk = id AND waspInstance= this.waspInstance
            Expression idCond = DbInputSequenceData.ID_FIELD.equal(id);
            Expression pkCond = theRightWaspExprData.and(idCond);
            Query getQuery = new Query(pkCond);
            try {
                final ResultSetIterator iter = getQuery.execute();
                if (!iter.hasNext()) return null;

                final DbInputSequenceData sequenceData = (DbInputSequenceData) iter.next();
                return sequenceData;
            } finally {
                getQuery.close();
            }
        } catch (PersistenceException e) {
            throw new PersistentStorePersistenceException(e);
        } finally {
            DbTerminator.suspendTx(terminator);
        }
    }

    /**
     * Same pattern as getSequence, but matches on the wire id.
     */
    public SequenceStore.SequenceData getSequenceFromWireId(String wireId)
            throws PersistentStoreException {
        DbTerminator terminator = DbTerminatorHelper.ensureTx();
        try {
            // WHERE wireId = id AND waspInstance= this.waspInstance
            Expression wireIdCond = DbInputSequenceData.WIRE_ID_FIELD.equal(wireId);
            Expression pkCond = theRightWaspExprData.and(wireIdCond);
            Query getQuery = new Query(pkCond);
            try {
                final ResultSetIterator iter = getQuery.execute();
                if (!iter.hasNext()) return null;

                final DbInputSequenceData sequenceData = (DbInputSequenceData) iter.next();
                return sequenceData;
            } finally {
                getQuery.close();
            }
        } catch (PersistenceException e) {
            throw new PersistentStorePersistenceException(e);
        } finally {
            DbTerminator.suspendTx(terminator);
        }
    }

    /**
     * Same pattern as getSequence, but matches on the id of the create-sequence message.
     */
    public SequenceStore.SequenceData getSequenceFromCreateSequenceMessageId(String createSequenceMessageId)
            throws PersistentStoreException {
        DbTerminator terminator = DbTerminatorHelper.ensureTx();
        try {
            // WHERE createSequenceMessageId = id AND waspInstance= this.waspInstance
            Expression csIdCond = DbInputSequenceData.CREATE_SEQUENCE_MESSAGE_ID.equal(createSequenceMessageId);
            Expression pkCond = theRightWaspExprData.and(csIdCond);
            Query getQuery = new Query(pkCond);
            try {
                final ResultSetIterator iter = getQuery.execute();
                if (!iter.hasNext()) return null;

                final DbInputSequenceData sequenceData = (DbInputSequenceData) iter.next();
                return sequenceData;
            } finally {
                getQuery.close();
            }
        } catch (PersistenceException e) {
            throw new PersistentStorePersistenceException(e);
        } finally {
            DbTerminator.suspendTx(terminator);
        }
    }

    /**
     * Asks for at most one row and returns it, or null when the list is empty.
     */
    public SequenceStore.SequenceData findSequence(final String prefix) throws PersistentStoreException {
        final List sequences = findSequenceInternal(prefix, 1);
        if (sequences.size() == 0) return null;

        return (SequenceStore.SequenceData) sequences.get(0);
    }

    /**
     * Passes a limit of 0 to the query, where findSequence passes 1.
     */
    public List findSequences(final String prefix) throws PersistentStoreException {
        return findSequenceInternal(prefix, 0);
    }

    private List findSequenceInternal(String prefix, final int limit) throws PersistentStorePersistenceException {
        DbTerminator terminator = DbTerminatorHelper.ensureTx();
        try {
            Query getQuery;
            // Null and the empty string are treated alike: every sequence of this instance
            // matches.
            if (prefix == null || prefix.equals("")) {
                // WHERE waspInstance = this.waspInstance
                getQuery = new Query(theRightWaspExprData, dbInputSequenceDataClass == null ? (dbInputSequenceDataClass = classForName("com.ixretia.wasp.wsrm.store.DbInputSequenceData")) : dbInputSequenceDataClass, null, limit);
            } else {
                // WHERE id LIKE 'prefix%' AND waspInstance = this.waspInstance
                prefix = PersistentField.escapeLikePattern(prefix);
                // The prefix goes through escapeLikePattern before '%' is appended, so only the
                // trailing '%' acts as a wildcard. For example, the prefix seq gives seq%, which
                // matches seq1 and seq-42.
                Expression idCond = DbInputSequenceData.ID_FIELD.like(prefix + "%");
                Expression cond = theRightWaspExprData.and(idCond);
                getQuery =
                        new Query(cond, dbInputSequenceDataClass == null ? (dbInputSequenceDataClass = classForName("com.ixretia.wasp.wsrm.store.DbInputSequenceData")) : dbInputSequenceDataClass, null, limit);
            }
            try {
                // Rows are copied into a list because the query is closed and the transaction
                // suspended before the method returns.
                final List results = new ArrayList();
                final ResultSetIterator iter = getQuery.execute();
                while (iter.hasNext()) {
                    results.add(iter.next());
                }
                return results;
            } finally {
                getQuery.close();
            }
        } catch (PersistenceException e) {
            throw new PersistentStorePersistenceException(e);
        } finally {
            DbTerminator.suspendTx(terminator);
        }
    }

    /**
     * ID_FILTER narrows the loaded data, and only idPK is read from each row. With no match the
     * result is an empty array, not null.
     */
    public String[] findSequenceIDs(String endpointPath) throws PersistentStoreException {
        DbTerminator terminator = DbTerminatorHelper.ensureTx();
        try {
            // WHERE endpointPath=endpointPath AND waspInstance = this.waspInstance
            Expression endpointPathCond = DbInputSequenceData.ENDPOINT_PATH_FIELD.equal(endpointPath);
            Expression cond = endpointPathCond.and(theRightWaspExprData);
            Query getQuery =
                    new Query(cond, DbInputSequenceData.ID_FILTER);
            try {
                final List results = new ArrayList();
                final ResultSetIterator iter = getQuery.execute();
                while (iter.hasNext()) {
                    final DbInputSequenceData curSeqData = (DbInputSequenceData) iter.next();
                    results.add(curSeqData.idPK);
                }
                return (String[]) results.toArray(new String[results.size()]);
            } finally {
                getQuery.close();
            }
        } catch (PersistenceException e) {
            throw new PersistentStorePersistenceException(e);
        } finally {
            DbTerminator.suspendTx(terminator);
        }

    }

    public void removeSequence(final String id) throws PersistentStoreException {
        DbTerminator terminator = DbTerminatorHelper.ensureTx();
        try {
            // Deletes only the row with this id that also belongs to this instance.
            Expression deleteCond = DbInputSequenceData.ID_FIELD.equal(id);
            DeleteQuery dq = new DeleteQuery(theRightWaspExprData.and(deleteCond));
            dq.execute();
        } catch (PersistenceException e) {
            throw new PersistentStorePersistenceException(e);
        } finally {
            DbTerminator.suspendTx(terminator);
        }
    }

    /**
     * Lazily filled from the wasp.instance.name initial argument on the first lookup that finds
     * the sequence locally, then reused.
     */
    private String waspInstanceName = null;

    /**
     * Runs in a read-only transaction that txMgr.end closes on every path. It answers with this
     * instance's name if the wire id is owned here. Otherwise it finds the owning instance code
     * with raw SQL over all instances and maps it to a name via WaspInstances. It returns null
     * when no instance has the wire id.
     */
    public String findSequenceOwner(String wireId) throws PersistentStoreException {
        try {
            TransactionManager txMgr = PersistenceManager.getInstance().getDatabase().getTransactionManager();
            txMgr.beginReadOnly();
            try {
                Expression sequence = DbInputSequenceData.WIRE_ID_FIELD.equal(wireId);
                Query checkQ = new Query(theRightWaspExprData.and(sequence));
                // A non-zero count under theRightWaspExprData means this instance owns the
                // sequence.
                if (checkQ.countRows() != 0) {
                    if(waspInstanceName == null) {
                     waspInstanceName = (String)Wasp.getInitialArguments().get("wasp.instance.name");
                    }
                    return waspInstanceName;
                }
                // Fallback path: this query carries no instance condition, so it sees rows from
                // any instance and uses the first one returned.
                ConnectionMonitor conn = txMgr.getConnection();
                PreparedStatement pstmt = null;
                try {
                    pstmt = conn.prepareStatement("SELECT waspInstancePK FROM DbInputSequenceData WHERE wireId=?");
                    pstmt.setString(1, wireId);
                    ResultSet rs = pstmt.executeQuery();
                    if (! rs.next()) {
                        return null;
                    }
                    int waspId = rs.getInt(1);
                    // The first statement is closed before the variable is reused; the finally
                    // block then closes whichever statement is current.
                    conn.close(pstmt);
                    pstmt = conn.prepareStatement("SELECT waspInstanceNamePK FROM WaspInstances WHERE waspInstanceCode=?");
                    pstmt.setInt(1, waspId);
                    rs = pstmt.executeQuery();
                    // A row whose instance code has no entry in WaspInstances is treated as an
                    // error rather than answered with null.
                    if (! rs.next()) {
                        throw new PersistentStoreException("Cannot translate waspId to wasp.instance.name: " + waspId);
                    }
                    return rs.getString(1);
                }
                finally {
                    if (pstmt != null) {
                        conn.close(pstmt);
                    }
                }
            } finally {
                txMgr.end();
            }
        } catch (PersistenceDbCoreException e) {
            throw new PersistentStorePersistenceException(e);
        } catch (DatabaseCoreException e) {
            throw new PersistentStorePersistenceException(e);
        } catch (SQLException e) {
            throw new PersistentStorePersistenceException(e);
        } catch (PersistenceException e) {
            throw new PersistentStorePersistenceException(e);
        }
    }


    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so it can be called
     * from static field initializers.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

}
