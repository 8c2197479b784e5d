package com.ixretia.wasp.wsrm.store;

import com.garnetor.debug.Category;
import com.ixretia.persistence.PersistenceException;
import com.ixretia.persistence.ResultSetIterator;
import com.ixretia.persistence.query.Constant;
import com.ixretia.persistence.query.DeleteQuery;
import com.ixretia.persistence.query.Expression;
import com.ixretia.persistence.query.PersistentClass;
import com.ixretia.persistence.query.PersistentField;
import com.ixretia.persistence.query.Query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.garnetor.util.RuntimeWrappedException;
import org.ixretia.wasp.wsrm.store.PersistentStoreException;
import org.ixretia.wasp.wsrm.store.management.MessageStoreManagement;

/**
 * Base for the input and output message stores: each method calls ensureInit() first, and
 * subclasses supply the table, its fields and how a row becomes a result.
 */
abstract class MessageStoreManagementImpl extends StoreManagementImpl implements MessageStoreManagement {
    private static Category log = Category.getCategory("com.ixretia.wasp.persistentstore.DbCommonMsgStoreManagement");

    /**
     * Subclasses should make sure that they are ready (required tables exist etc.)
     */
    protected abstract void ensureInit();

    /**
     * Return the <code>PersistentClass</code> of the message data (i.e. resource id, message number, message, etc.) table.
     *
     * @return the <code>PersistentClass</code> of the message data table
     */
    protected abstract PersistentClass getMsgPersistentClass();

    /**
     * Return the <code>PersistentClass</code> of the message data table's parent table, i.e. typically the table with
     * the relevant sequence data.
     *
     * @return the <code>PersistentClass</code> of the message data table's parent table
     */
    protected abstract PersistentClass getSequencePersistentClass();

    /**
     * Return the <code>wasp instance id</code> field of the <code>PersistentClass</code> of the message data table
     *
     * @return the <code>wasp instance id</code> field
     */
    protected abstract PersistentField getWaspInstanceField();

    /**
     * Return the <code>sequence id</code> field of the <code>PersistentClass</code> of the message data table
     *
     * @return the <code>sequence id</code> field
     */
    protected abstract PersistentField getSequenceIdField();

    /**
     * Return the <code>message number</code> field of the <code>PersistentClass</code> of the message data table
     *
     * @return the <code>message number</code> field
     */
    protected abstract PersistentField getMessageNumField();

    /**
     * Extract the message data (i.e. resource id, message number, message, etc.) from an instance of DbXxxMessageData
     *
     * @param object an instance of DbXxxMessageData
     *
     * @return the message data
     */
    protected abstract Serializable extractMessageDataFromPersistentClass(Object object);

    /**
     * Actually, this is more a "factory" method than "wrapper" method.
     *
     * @param object an instance of DbXxxMessageData
     *
     * @return instance of <code>MessageStoreManagement.PersistentMessageData</code>
     */
    protected abstract MessageStoreManagement.PersistentMessageData wrapPersistentClassInstance(Object object);

    /**
     * This method returns true for output message store, false for input message store
     *
     * @return true for output message store, false for input message store
     */
    protected abstract boolean messagesAreOutput();

    /**
     * @see org.ixretia.wasp.wsrm.store.management.MessageStoreManagement#clear
     */
    public int clear() {
        // Only the message table is passed, so sequence rows survive and the same sequences can
        // receive messages again.
        ensureInit();

        //we need to delete just message rows - there is no cascading in DBDO, so parent table rows
        //(representing sequences) stays
        return clearTables(new PersistentClass[]{getMsgPersistentClass()});
    }

    /**
     * @see org.ixretia.wasp.wsrm.store.management.MessageStoreManagement#select
     */
    public Iterator select(ClassLoader clToUse) {
        ensureInit();

        try {
            // Only rows of the running instance are returned, unlike the other select methods,
            // where a null instance means every instance.
            Expression waspInstanceCond =
                getWaspInstanceField().equal(WaspInstanceHelper.getWaspInstance());
            Query getMsgsQ = new Query(waspInstanceCond);
            try {
                List results = new ArrayList();
                // All rows are copied into a list before the query is closed in the finally block,
                // so the returned iterator still works after close.
                ResultSetIterator i = getMsgsQ.execute(clToUse);
                while (i.hasNext()) {
                    results.add(extractMessageDataFromPersistentClass(i.next()));
                }
                return results.iterator();
            } finally {
                getMsgsQ.close();
            }
        } catch (PersistenceException pe) {
            log.warn("Select failed", pe);
            // This method declares no checked exception, so the persistence failure is logged and
            // rethrown unchecked.
            throw new RuntimeWrappedException(pe);
        }
    }

    /**
     * @see org.ixretia.wasp.wsrm.store.management.MessageStoreManagement#select
     */
    public Collection select(String id, String waspInstance, ClassLoader clToUse)
        throws PersistentStoreException {
        ensureInit();

        Expression where = getSequenceIdField().equal(id);
        where = addWaspInstance(where, waspInstance);
        // A null expression means the named instance is unknown, so no row can match; an empty
        // list is returned without querying.
        if (where == null) {
            return new ArrayList(1);
        }

        return getDbSourceDataWrapperListFrom(where, clToUse);
    }

    /**
     * @see org.ixretia.wasp.wsrm.store.management.MessageStoreManagement#select
     */
    public Collection select(String id, long numberFrom, long numberTo, String waspInstance, ClassLoader clToUse)
        throws PersistentStoreException {
        ensureInit();

        Expression where = getSequenceIdField().equal(id);
        where = addWaspInstance(where, waspInstance);
        if (where == null) {
            return new ArrayList(1);
        }
        where = addMessageRange(where, numberFrom, numberTo);

        return getDbSourceDataWrapperListFrom(where, clToUse);
    }

    /**
     * @see org.ixretia.wasp.wsrm.store.management.MessageStoreManagement#deleteForAnyInstance
     */
    public int deleteForAnyInstance(String waspInstance)
        throws PersistentStorePersistenceException {
        ensureInit();

        // A null instance means every instance: the whole message table is emptied with plain SQL
        // and no WHERE clause.
        if (waspInstance == null) {
            return updateSqlCommon(
                new StringBuffer("DELETE FROM ")
                .append(getMsgPersistentClass().getName()).toString(),
                (Constant[])null);
        }

        int waspId = WaspInstanceHelper.translateWaspInstance(waspInstance);
        // An unknown instance name owns no rows, so 0 is returned without touching the database.
        if (waspId == -1) {
            return 0;
        }

        Expression where = getWaspInstanceField().equal(waspId);
        DeleteQuery dq = new DeleteQuery(where);
        try {
            return dq.execute();
        } catch (PersistenceException pe) {
            throw new PersistentStorePersistenceException(pe);
        }
    }

    /**
     * @see org.ixretia.wasp.wsrm.store.management.MessageStoreManagement#delete(String, String)
     */
    public int delete(String id, String waspInstance)
        throws PersistentStoreException {
        ensureInit();

        Expression where = createWhereForId(id, waspInstance);
        // Null means the instance name could not be translated, so nothing can match and nothing
        // is deleted.
        if (where == null) {
            return 0;
        }

        return deleteForWhere(where);
    }

    /**
     * @see MessageStoreManagement#delete(String, long, long, String)
     */
    public int delete(String id, long numberFrom, long numberTo, String waspInstance)
        throws PersistentStoreException {
        ensureInit();

        Expression where = createWhereForId(id, waspInstance);
        if (where == null) {
            return 0;
        }
        where = addMessageRange(where, numberFrom, numberTo);

        return deleteForWhere(where);
    }

    /**
     * @see MessageStoreManagement#deleteByPrefix(String, long, long, String)
     */
    public int deleteByPrefix(String idPrefix, long numberFrom, long numberTo, String waspInstance)
        throws PersistentStoreException {
        ensureInit();

        Expression where = createWhereForPrefix(idPrefix, waspInstance);
        if (where == null) {
            return 0;
        }
        where = addMessageRange(where, numberFrom, numberTo);

        return deleteForWhere(where);
    }

    /**
     * @see MessageStoreManagement#deleteByPrefix(String, String)
     */
    public int deleteByPrefix(String idPrefix, String waspInstance)
        throws PersistentStoreException {
        ensureInit();

        Expression where = createWhereForPrefix(idPrefix, waspInstance);
        if (where == null) {
            return 0;
        }

        return deleteForWhere(where);
    }

    /**
     * @see MessageStoreManagement#deleteByEndpoint(String, String, long, long, String)
     */
    public int deleteByEndpoint(String endpointPath, String idPrefix, long numberFrom, long numberTo, String waspInstance)
        throws PersistentStoreException {
        ensureInit();

        // Null means the instance name could not be translated; the delete is skipped and 0 is
        // returned.
        PstmtConstantsPair pair = createPstmtForEndpoint(endpointPath, idPrefix, waspInstance);
        if (pair == null) {
            return 0;
        }

        // The statement from createPstmtForEndpoint ends with the closing subquery, so the range
        // is added after it with AND. SQL BETWEEN includes both ends: from 3 to 5 removes messages
        // 3, 4 and 5.
        String enhPstmt = new StringBuffer(pair.pstmt).append(" AND ")
            .append(getMessageNumField().name())
            .append(" BETWEEN ? AND ?").toString();

        // The list belongs to this call, since createPstmtForEndpoint builds a new one each time.
        // The two range values are added last, matching the order of the two new placeholders.
        List constants = pair.constants;
        constants.add(Constant.valueOf(numberFrom));
        constants.add(Constant.valueOf(numberTo));
        return updateSqlCommon(enhPstmt, constants);
    }

    /**
     * @see MessageStoreManagement#deleteByEndpoint(String, String, String)
     */
    public int deleteByEndpoint(String endpointPath, String idPrefix, String waspInstance)
        throws PersistentStoreException {
        ensureInit();

        PstmtConstantsPair pair = createPstmtForEndpoint(endpointPath, idPrefix, waspInstance);
        if (pair == null) {
            return 0;
        }

        return updateSqlCommon(pair.pstmt, pair.constants);
    }

    /**
     * Private methods
     */

    private List getDbSourceDataWrapperListFrom(Expression where, ClassLoader cl)
        throws PersistentStoreException {
        try {
            Query q = new Query(where);
            try {
                List result = new ArrayList();
                ResultSetIterator i = q.execute(cl);
                while (i.hasNext()) {
                    result.add(wrapPersistentClassInstance(i.next()));
                }
                return result;
            } finally {
                q.close();
            }
        } catch (PersistenceException pe) {
            throw new PersistentStorePersistenceException(pe);
        }
    }

    //if resulting expr is null, that means nothing was matched
    private Expression addWaspInstance(Expression where, String waspInstance)
        throws PersistentStorePersistenceException {
        if (waspInstance == null) {
            return where;
        } else {
            int waspId = WaspInstanceHelper.translateWaspInstance(waspInstance);
            if (waspId == -1) {
                return null;
            }
            return where.and(getWaspInstanceField().equal(waspId));
        }
    }

    private Expression addMessageRange(Expression where, long numberFrom, long numberTo) {
        return where.and(getMessageNumField().between(numberFrom, numberTo));
    }

    private Expression createWhereForId(String id, String waspInstance)
        throws PersistentStorePersistenceException {
        Expression where = getSequenceIdField().equal(id);
        return addWaspInstance(where, waspInstance);
    }

    private Expression createWhereForPrefix(String idPrefix, String waspInstance)
        throws PersistentStorePersistenceException {
        Expression where = getSequenceIdField().like(createPrefixForLike(idPrefix));
        return addWaspInstance(where, waspInstance);
    }

    /**
     * Holds a parameterized SQL statement and its bind values; the list order must match the order
     * of the ? placeholders.
     */
    private static class PstmtConstantsPair {
        String pstmt;
        List constants;
        public PstmtConstantsPair(String pstmt, List constants){
            this.pstmt = pstmt;
            this.constants = constants;
        }
    }
    private PstmtConstantsPair createPstmtForEndpoint(String endpointPath, String idPrefix, String waspInstance)
        throws PersistentStorePersistenceException {
        // The subquery reads the sequence table, which may be the input or the output table. Both
        // are made to exist first.
        OutputSequenceStoreImpl.ensureTablesExist();
        InputSequenceStoreImpl.ensureTablesExist();

        StringBuffer sql = new StringBuffer();
        List params = new ArrayList(4);

        String messageTableName = getMsgPersistentClass().getName();
        // Each optional condition ends with " AND ", so the subquery added at the end always
        // completes the WHERE clause, even when both options are absent.
        sql.append("DELETE FROM ").append(messageTableName).append(" WHERE ");

        if(waspInstance != null) {
            int waspId = WaspInstanceHelper.translateWaspInstance(waspInstance);
            if (waspId == -1) {
                return null;
            }
            // Bind order is instance id, then prefix, then endpoint path. This is the order the
            // placeholders are written in.
            sql.append(getWaspInstanceField().name()).append("=? AND ");
            params.add(Constant.valueOf(waspId));
        }

        if(idPrefix != null) {
            sql.append(getSequenceIdField().name()).append(" LIKE ? AND ");
            params.add(Constant.valueOf(createPrefixForLike(idPrefix)));
        }

        String sequenceTableName = getSequencePersistentClass().getName();

        // restrict to messages whose sequence belongs to the given endpoint
        sql.append("1 IN (SELECT 1");
        sql.append(" FROM ").append(sequenceTableName);
        // Correlated subquery that acts as an EXISTS test. A message is deleted only if its
        // sequence row, matched on instance and sequence id, has the given endpoint path. The
        // column names are written literally and must match both tables.
        sql.append(" WHERE ").append(sequenceTableName).append(".waspInstancePK=").append(messageTableName).append(".waspInstancePK");
        sql.append(" AND ").append(sequenceTableName).append(".idPK=").append(messageTableName).append(".sequenceIdPK");
        sql.append(" AND ").append(DbSequenceData.ENDPOINT_PATH_FIELD.name()).append("=?");
        params.add(Constant.valueOf(endpointPath));
        sql.append(")");

        return new PstmtConstantsPair(sql.toString(), params);
    }
}
