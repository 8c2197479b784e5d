/*
 * Runs management selects and deletes across three persisted tables: output sequence data, input
 * sequence data and the sequence queue. Every public method first calls ensureInit. Methods taking
 * a wasp instance name turn it into a numeric id, where -1 means "no instance filter" for a null
 * name, or an empty result for an unknown name. Paired output and input helpers build the filters,
 * which then go through createResultListFromWhere or deleteForWhere, with output rows listed or
 * counted before input rows. Each delete removes matching queue rows before the sequence rows.
 */
package com.ixretia.wasp.wsrm.store;

import com.garnetor.debug.Category;
import com.ixretia.persistence.PersistenceException;
import com.ixretia.persistence.ResultSetIterator;
import com.ixretia.persistence.query.Constant;
import com.ixretia.persistence.query.Expression;
import com.ixretia.persistence.query.PersistentClass;
import com.ixretia.persistence.query.PersistentField;
import com.ixretia.persistence.query.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.garnetor.util.RuntimeWrappedException;
import org.ixretia.wasp.wsrm.store.PersistentStoreException;
import org.ixretia.wasp.wsrm.store.management.SequenceStoreManagement;

/**
 * Implements management interface for input and output managements.
 */
public class SequenceStoreManagementImpl extends StoreManagementImpl implements SequenceStoreManagement {
    /**
     * The logger is named by a fixed string rather than by this class, and only select writes to
     * it.
     */
    private static Category log = Category.getCategory("com.ixretia.wasp.persistentstore.DbSequenceStoreManagement");

    /**
     * Becomes true only after all three table checks succeed, so a failed initialization is tried
     * again on the next call.
     */
    private volatile boolean initialized = false;

    /**
     * Synchronized so concurrent first callers run the table checks one at a time, and later
     * callers see the flag and return at once. The checked store exception is wrapped as unchecked
     * because callers such as clear and select declare no checked exception.
     */
    private synchronized void ensureInit() {
        if (initialized)
            return;
        try {
            OutputSequenceStoreImpl.ensureTablesExist();
            InputSequenceStoreImpl.ensureTablesExist();
            PersistentSequenceQueueImpl.ensureTablesExist();
        } catch(PersistentStoreException e) {
            throw new RuntimeWrappedException("Initization failed", e);
        }
        initialized = true;
    }

    /**
     * The tables must exist before clearTables runs, hence the ensureInit call first.
     */
    public void clear() {
        ensureInit();
        clearTables(new PersistentClass[] {
            DbOutputSequenceData.PERS_CLASS,
            DbInputSequenceData.PERS_CLASS,
            DbSequenceQueue.PERS_CLASS
        });
    }

    /**
     * Returns the rows of the current wasp instance only, taken from
     * WaspInstanceHelper.getWaspInstance(), with output rows ahead of input rows. Each query is
     * closed in its finally block even if iteration fails. A PersistenceException is logged and
     * rethrown unchecked because the signature declares none.
     */
    public Iterator select() {
        ensureInit();
        try {
            List results = new ArrayList();
            Expression waspInstanceCond = DbOutputSequenceData.WASP_INSTANCE_FIELD.equal(WaspInstanceHelper.getWaspInstance());
            Query getSeqQ = new Query(waspInstanceCond);
            try {
                ResultSetIterator i = getSeqQ.execute();
                while (i.hasNext()) {
                    DbOutputSequenceData cc = (DbOutputSequenceData) i.next();
                    results.add(cc);
                }
            } finally {
                getSeqQ.close();
            }
            // The same two variables are reused for the input table. The first query has already
            // been closed by then.
            waspInstanceCond = DbInputSequenceData.WASP_INSTANCE_FIELD.equal(WaspInstanceHelper.getWaspInstance());
            getSeqQ = new Query(waspInstanceCond);
            try {
                ResultSetIterator i = getSeqQ.execute();
                while (i.hasNext()) {
                    DbInputSequenceData cc = (DbInputSequenceData) i.next();
                    results.add(cc);
                }
            } finally {
                getSeqQ.close();
            }
            return results.iterator();
        } catch (PersistenceException e) {
            log.warn("Select failed", e);
            throw new RuntimeWrappedException(e);
        }
    }


    /**
     * A null instance name returns every row of both tables. A name is translated to its id first,
     * and -1 yields an empty list without touching the database.
     */
    public Collection selectAll(String waspInstance) throws PersistentStoreException {
        ensureInit();
        if (waspInstance == null) {
            // The query is built from the persistent class itself with no condition. The Class
            // object comes from the lazily filled static cache.
            List result = createResultListFromQuery(new Query(dbOutputSequenceDataClass == null
                    ? (dbOutputSequenceDataClass = classForName("com.ixretia.wasp.wsrm.store.DbOutputSequenceData"))
                    : dbOutputSequenceDataClass));
            result.addAll(createResultListFromQuery(new Query(dbInputSequenceDataClass == null
                    ? (dbInputSequenceDataClass = classForName("com.ixretia.wasp.wsrm.store.DbInputSequenceData"))
                    : dbInputSequenceDataClass)));
            return result;
        } else {
            // An id of -1 means the instance has no stored data, so no query runs.
            int waspId = WaspInstanceHelper.translateWaspInstance(waspInstance);
            if (waspId == -1) {
                // the wasp instance doesn't have any data
                return new ArrayList(1);
            }
            Expression where = DbOutputSequenceData.WASP_INSTANCE_FIELD.equal(waspId);
            List result = createResultListFromQuery(new Query(where));
            where = DbInputSequenceData.WASP_INSTANCE_FIELD.equal(waspId);
            result.addAll(createResultListFromQuery(new Query(where)));
            return result;
        }
    }

    /**
     * When waspInstance is null, waspId stays -1, and the where builders read that as "do not
     * filter by instance". For example, endpoint "/svc" with a null prefix and null instance
     * matches all sequences on "/svc" in every instance.
     */
    public Collection selectByEndpoint(String endpoint, String sequencePrefix, String waspInstance) throws PersistentStoreException {
        ensureInit();
        int waspId = -1;
        if (waspInstance != null) {
            waspId = WaspInstanceHelper.translateWaspInstance(waspInstance);
            if (waspId == -1) {
                // the wasp instance doesn't have any data
                return new ArrayList(1);
            }
        }
        Expression where = createWhereByEndpointForOutput(endpoint, sequencePrefix, waspId);
        List result = createResultListFromWhere(where);
        where = createWhereByEndpointForInput(endpoint, sequencePrefix, waspId);
        result.addAll(createResultListFromWhere(where));
        return result;
    }

    /**
     * The direction picks the tables: OUTPUT queries only output rows, INPUT only input rows, and
     * ANY both, output first.
     */
    public Collection selectById(String id, SequenceDirection direction, String waspInstance) throws PersistentStoreException {
        ensureInit();
        int waspId = -1;
        if (waspInstance != null) {
            waspId = WaspInstanceHelper.translateWaspInstance(waspInstance);
            if (waspId == -1) {
                // the wasp instance doesn't have any data
                return new ArrayList(1);
            }
        }
        ArrayList result = new ArrayList();
        if (direction == SequenceDirection.ANY || direction == SequenceDirection.OUTPUT) {
            Expression where = createWhereByIdForOutput(id, waspId);
            result.addAll(createResultListFromWhere(where));
        }
        if (direction == SequenceDirection.ANY || direction == SequenceDirection.INPUT) {
            Expression where = createWhereByIdForInput(id, waspId);
            result.addAll(createResultListFromWhere(where));
        }
        return result;
    }

    /**
     * Unlike selectById, this always searches both tables, since no direction is taken.
     */
    public Collection selectByWireId(String id, String waspInstance) throws PersistentStoreException {
        ensureInit();
        int waspId = -1;
        if (waspInstance != null) {
            waspId = WaspInstanceHelper.translateWaspInstance(waspInstance);
            if (waspId == -1) {
                // the wasp instance doesn't have any data
                return new ArrayList(1);
            }
        }
        Expression where = createWhereByWireIdForOutput(id, waspId);
        List result = createResultListFromWhere(where);
        where = createWhereByWireIdForInput(id, waspId);
        result.addAll(createResultListFromWhere(where));
        return result;
    }

    /**
     * The prefix goes through createPrefixForLike and is matched with LIKE against the sequence
     * id. Direction chooses tables as in selectById.
     */
    public Collection selectByPrefix(String prefix, SequenceDirection direction, String waspInstance) throws PersistentStoreException {
        ensureInit();
        int waspId = -1;
        if (waspInstance != null) {
            waspId = WaspInstanceHelper.translateWaspInstance(waspInstance);
            if (waspId == -1) {
                // the wasp instance doesn't have any data
                return new ArrayList(1);
            }
        }
        ArrayList result = new ArrayList();
        if (direction == SequenceDirection.ANY || direction == SequenceDirection.OUTPUT) {
            Expression where = createWhereByPrefixForOutput(prefix, waspId);
            result.addAll(createResultListFromWhere(where));
        }
        if (direction == SequenceDirection.ANY || direction == SequenceDirection.INPUT) {
            Expression where = createWhereByPrefixForInput(prefix, waspId);
            result.addAll(createResultListFromWhere(where));
        }
        return result;
    }

    /**
     * With a null name, raw DELETE statements empty the queue, output and input tables. The
     * returned count covers only sequence rows: 2 output, 3 input and 4 queue rows return 5.
     */
    public int deleteAll(String waspInstance) throws PersistentStoreException {
        ensureInit();
        if (waspInstance == null) {
            // delete all queue elements
            updateSqlCommon("DELETE FROM " + DbSequenceQueue.PERS_CLASS.getName(), (Constant[]) null);
            // delete all output and input sequences
            int deletedRows;
            // The queue statement's row count was discarded above, so only these two counts are
            // summed.
            deletedRows = updateSqlCommon("DELETE FROM " + DbOutputSequenceData.PERS_CLASS.getName(), (Constant[]) null);
            deletedRows += updateSqlCommon("DELETE FROM " + DbInputSequenceData.PERS_CLASS.getName(), (Constant[]) null);
            return deletedRows;
        }
        // An unknown instance has no sequences to delete, so 0 is returned before any statement
        // runs.
        int waspId = WaspInstanceHelper.translateWaspInstance(waspInstance);
        if (waspId == -1) {
            // the wasp instance doesn't have any sequences
            return 0;
        }


        // delete all queue elements of the wasp instance
        Expression queueWhere = DbSequenceQueue.WASP_INSTANCE_FIELD.equal(waspId);
        // The queue rows of the instance go first, and their count is not included in the result.
        deleteForWhere(queueWhere);
        // delete output and input sequences
        Expression where = DbOutputSequenceData.WASP_INSTANCE_FIELD.equal(waspId);
        int deletedRows = deleteForWhere(where);
        where = DbInputSequenceData.WASP_INSTANCE_FIELD.equal(waspId);
        return deletedRows + deleteForWhere(where);
    }

    /**
     * Queue rows must be deleted before the sequence rows. The queue deletes find their rows
     * through a subquery on the sequence tables, so after those rows were gone the subquery would
     * match nothing and the queue rows would remain.
     */
    public int deleteByEndpoint(String endpoint, String sequencePrefix, String waspInstance) throws PersistentStoreException {
        ensureInit();
        int waspId = -1;
        if (waspInstance != null) {
            waspId = WaspInstanceHelper.translateWaspInstance(waspInstance);
            if (waspId == -1) {
                // the wasp instance doesn't have any data
                return 0;
            }
        }
        // delete the matching entries also from the queue
        deleteFromQueuesByEndpointForOutput(endpoint, sequencePrefix, waspId);
        deleteFromQueuesByEndpointForInput(endpoint, sequencePrefix, waspId);

        Expression whereCond = createWhereByEndpointForOutput(endpoint, sequencePrefix, waspId);
        int deletedRows = deleteForWhere(whereCond);
        whereCond = createWhereByEndpointForInput(endpoint, sequencePrefix, waspId);
        return deletedRows + deleteForWhere(whereCond);
    }

    /**
     * The queue delete applies the same direction, so deleting OUTPUT sequences leaves input queue
     * rows with the same id in place.
     */
    public int deleteById(String id, SequenceDirection direction, String waspInstance) throws PersistentStoreException {
        ensureInit();
        int waspId = -1;
        if (waspInstance != null) {
            waspId = WaspInstanceHelper.translateWaspInstance(waspInstance);
            if (waspId == -1) {
                // the wasp instance doesn't have any data
                return 0;
            }
        }
        // delete the matching entries also from the queue
        deteleFromQueuesById(id, direction, waspId);

        int deletedRows = 0;
        if (direction == SequenceDirection.ANY || direction == SequenceDirection.OUTPUT) {
            Expression whereCond = createWhereByIdForOutput(id, waspId);
            deletedRows = deleteForWhere(whereCond);
        }
        if (direction == SequenceDirection.ANY || direction == SequenceDirection.INPUT) {
            Expression whereCond = createWhereByIdForInput(id, waspId);
            deletedRows += deleteForWhere(whereCond);
        }
        return deletedRows;
    }

    /**
     * Mirrors deleteById, but matches ids by the LIKE pattern from createPrefixForLike instead of
     * equality.
     */
    public int deleteByPrefix(String prefix, SequenceDirection direction, String waspInstance) throws PersistentStoreException {
        ensureInit();
        int waspId = -1;
        if (waspInstance != null) {
            waspId = WaspInstanceHelper.translateWaspInstance(waspInstance);
            if (waspId == -1) {
                // the wasp instance doesn't have any data
                return 0;
            }
        }
        // delete the matching entries also from the queue
        deteleFromQueuesByPrefix(prefix, direction, waspId);

        int deletedRows = 0;
        if (direction == SequenceDirection.ANY || direction == SequenceDirection.OUTPUT) {
            Expression whereCond = createWhereByPrefixForOutput(prefix, waspId);
            deletedRows = deleteForWhere(whereCond);
        }
        if (direction == SequenceDirection.ANY || direction == SequenceDirection.INPUT) {
            Expression whereCond = createWhereByPrefixForInput(prefix, waspId);
            deletedRows += deleteForWhere(whereCond);
        }
        return deletedRows;
    }


    /**
     * Always requires endpoint equality, then adds an id LIKE condition only for a non-null prefix
     * and an instance condition only when waspId is not -1. For example, endpoint "/svc", prefix
     * null and waspId 2 give endpointPath = "/svc" AND waspInstance = 2.
     */
    private Expression createWhereByEndpointForOutput(String endpoint, String sequencePrefix, int waspId) {
        Expression whereCond = DbOutputSequenceData.ENDPOINT_PATH_FIELD.equal(endpoint);
        if (sequencePrefix != null) {
            whereCond = whereCond.and(DbOutputSequenceData.ID_FIELD.like(createPrefixForLike(sequencePrefix)));
        }
        if (waspId != -1) {
            whereCond = whereCond.and(DbOutputSequenceData.WASP_INSTANCE_FIELD.equal(waspId));
        }
        return whereCond;
    }

    /**
     * Same filter as the output variant, built from the input table's fields.
     */
    private Expression createWhereByEndpointForInput(String endpoint, String sequencePrefix, int waspId) {
        Expression whereCond = DbInputSequenceData.ENDPOINT_PATH_FIELD.equal(endpoint);
        if (sequencePrefix != null) {
            whereCond = whereCond.and(DbInputSequenceData.ID_FIELD.like(createPrefixForLike(sequencePrefix)));
        }
        if (waspId != -1) {
            whereCond = whereCond.and(DbInputSequenceData.WASP_INSTANCE_FIELD.equal(waspId));
        }
        return whereCond;
    }

    /**
     * Builds raw SQL because the queue rows are chosen through a correlated subquery. Each
     * optional condition ends with " AND ", and the subquery always follows, so the WHERE clause
     * stays well formed. Parameters are added in the same order as their "?" marks: waspId 3,
     * prefix null and endpoint "/svc" give parameters [3, "/svc"].
     */
    private void deleteFromQueuesByEndpointForOutput(String endpoint, String sequencePrefix, int waspId) throws PersistentStorePersistenceException {
        StringBuffer sql = new StringBuffer();
        List params = new ArrayList(4);
        sql.append("DELETE FROM ").append(DbSequenceQueue.PERS_CLASS.getName()).append(" WHERE ");
        if (waspId != -1) {
            sql.append(DbSequenceQueue.WASP_INSTANCE_FIELD.name()).append("=? AND ");
            params.add(Constant.valueOf(waspId));
        }
        if (sequencePrefix != null) {
            sql.append(DbSequenceQueue.ID_PERS_FIELD.name()).append(" LIKE ? AND ");
            params.add(Constant.valueOf(createPrefixForLike(sequencePrefix)));
        }
        // write inner select for search sequence by endpoint for outputs
        // 1 IN (SELECT 1 FROM DbOutputSequenceData WHERE endpointPath='asda'
        sql.append("1 IN (SELECT 1 ");
        sql.append(" FROM ").append(DbOutputSequenceData.PERS_CLASS.getName());
        sql.append(" WHERE ").append(DbOutputSequenceData.ENDPOINT_PATH_FIELD.name()).append("=?");
        params.add(Constant.valueOf(endpoint));
        // The correlation columns are written as literal table and column names, not taken from
        // the field constants, so renaming the persistent classes or their key fields requires
        // editing these strings.
        sql.append(" AND DbSequenceQueue.waspInstancePK=DbOutputSequenceData.waspInstancePK");
        sql.append(" AND DbSequenceQueue.idPK=DbOutputSequenceData.idPK");
        sql.append(")");
        // The parameter list becomes the Constant array that the static update call binds
        // positionally.
        PersistentStoreImpl.updateSqlCommonStatic(sql.toString(), (Constant[]) params.toArray(new Constant[params.size()]));
    }

    /**
     * Same statement as the output variant, but the subquery runs against the input sequence
     * table.
     */
    private void deleteFromQueuesByEndpointForInput(String endpoint,  String sequencePrefix, int waspId) throws PersistentStorePersistenceException {
        StringBuffer sql = new StringBuffer();
        List params = new ArrayList(4);
        sql.append("DELETE FROM ").append(DbSequenceQueue.PERS_CLASS.getName()).append(" WHERE ");
        if (waspId != -1) {
            sql.append(DbSequenceQueue.WASP_INSTANCE_FIELD.name()).append("=? AND ");
            params.add(Constant.valueOf(waspId));
        }
        if (sequencePrefix != null) {
            sql.append(DbSequenceQueue.ID_PERS_FIELD.name()).append(" LIKE ? AND ");
            params.add(Constant.valueOf(createPrefixForLike(sequencePrefix)));
        }
        // write inner select for search sequence by endpoint for inputs
        // 1 IN (SELECT 1 FROM DbInputSequenceData WHERE endpointPath='asda'
        sql.append("1 IN (SELECT 1 ");
        sql.append(" FROM ").append(DbInputSequenceData.PERS_CLASS.getName());
        sql.append(" WHERE ").append(DbInputSequenceData.ENDPOINT_PATH_FIELD.name()).append("=?");
        params.add(Constant.valueOf(endpoint));
        sql.append(" AND DbSequenceQueue.waspInstancePK=DbInputSequenceData.waspInstancePK");
        sql.append(" AND DbSequenceQueue.idPK=DbInputSequenceData.idPK");
        sql.append(")");
        PersistentStoreImpl.updateSqlCommonStatic(sql.toString(), (Constant[]) params.toArray(new Constant[params.size()]));
    }

    /**
     * An exact id match, narrowed to one instance only when waspId is not -1.
     */
    private Expression createWhereByIdForOutput(String id, int waspId) {
        Expression where = DbOutputSequenceData.ID_FIELD.equal(id);
        where = addWaspIdToWhereForOutput(where, waspId);
        return where;
    }

    private Expression createWhereByIdForInput(String id, int waspId) {
        Expression where = DbInputSequenceData.ID_FIELD.equal(id);
        where = addWaspIdToWhereForInput(where, waspId);
        return where;
    }

    /**
     * Matches the wire id exactly, which differs from the sequence id matched by
     * createWhereByIdForOutput.
     */
    private Expression createWhereByWireIdForOutput(String wireId, int waspId) {
        Expression where = DbOutputSequenceData.WIRE_ID_FIELD.equal(wireId);
        where = addWaspIdToWhereForOutput(where, waspId);
        return where;
    }

    private Expression createWhereByWireIdForInput(String wireId, int waspId) {
        Expression where = DbInputSequenceData.WIRE_ID_FIELD.equal(wireId);
        where = addWaspIdToWhereForInput(where, waspId);
        return where;
    }


    private Expression addWaspIdToWhereForOutput(Expression where, int waspId) {
        return addWaspIdToQueueCommon(where, waspId, DbOutputSequenceData.WASP_INSTANCE_FIELD);
    }

    private Expression addWaspIdToWhereForInput(Expression where, int waspId) {
        return addWaspIdToQueueCommon(where, waspId, DbInputSequenceData.WASP_INSTANCE_FIELD);
    }

    /**
     * A waspId of -1 returns the expression unchanged. The caller passes the table's instance
     * field, so one helper serves both tables.
     */
    private Expression addWaspIdToQueueCommon(Expression where, int waspId, PersistentField waspInstanceField) {
        if (waspId != -1) {
            where = where.and(waspInstanceField.equal(waspId));
        }
        return where;
    }


    /**
     * Removes queue rows whose id equals the given id, narrowed by direction and instance. The
     * deleted count is discarded.
     */
    private void deteleFromQueuesById(String id, SequenceDirection direction, int waspId) throws PersistentStoreException {
        Expression where = DbSequenceQueue.ID_PERS_FIELD.equal(id);
        where = addDirectionAndWaspIdToQueueWhere(where, direction, waspId);
        deleteForWhere(where);
    }


    private Expression createWhereByPrefixForOutput(String prefix, int waspId) {
        Expression where = DbOutputSequenceData.ID_FIELD.like(createPrefixForLike(prefix));
        where = addWaspIdToWhereForOutput(where, waspId);
        return where;
    }

    private Expression createWhereByPrefixForInput(String prefix, int waspId) {
        Expression where = DbInputSequenceData.ID_FIELD.like(createPrefixForLike(prefix));
        where = addWaspIdToWhereForInput(where, waspId);
        return where;
    }

    /**
     * Same as deteleFromQueuesById, but matches queue ids by the LIKE pattern.
     */
    private void deteleFromQueuesByPrefix(String prefix, SequenceDirection direction, int waspId) throws PersistentStoreException {
        Expression where = DbSequenceQueue.ID_PERS_FIELD.like(createPrefixForLike(prefix));
        where = addDirectionAndWaspIdToQueueWhere(where, direction, waspId);
        deleteForWhere(where);
    }


    private Expression addDirectionAndWaspIdToQueueWhere(Expression where, SequenceDirection direction, int waspId) {
        return addDirectionAndWaspIdToQueueCommon(where, direction, waspId, DbSequenceQueue.OUTPUT_PERS_FIELD, DbSequenceQueue.WASP_INSTANCE_FIELD);
    }


    /**
     * Direction maps onto the queue's boolean output field: OUTPUT gives output = true, INPUT
     * gives output = false, and ANY adds no condition. A waspId other than -1 also adds an
     * instance condition.
     */
    private Expression addDirectionAndWaspIdToQueueCommon(Expression where, SequenceDirection direction, int waspId, PersistentField outputField, PersistentField waspInstanceField) {
        if (direction != SequenceDirection.ANY) {
            where = where.and(outputField.equal(direction != SequenceDirection.INPUT));
        }
        if (waspId != -1) {
            where = where.and(waspInstanceField.equal(waspId));
        }
        return where;
    }

    
    /**
     * Wraps the expression in a Query and hands it on, so closing and exception translation stay
     * in one place.
     */
    private List createResultListFromWhere(Expression where) throws PersistentStoreException {
        Query q = new Query(where);
        return createResultListFromQuery(q);
    }

    /**
     * Reads every row into a list before closing the query in finally, so callers can use the
     * results after the cursor is gone. A PersistenceException is rethrown as
     * PersistentStorePersistenceException.
     */
    private List createResultListFromQuery(Query q) throws PersistentStoreException {
        try {
            try {
                List result = new ArrayList();
                ResultSetIterator i = q.execute();
                while (i.hasNext()) {
                    result.add(i.next());
                }
                return result;
            } finally {
                q.close();
            }
        } catch (PersistenceException e) {
            throw new PersistentStorePersistenceException(e);
        }
    }

    /**
     * Lazily filled caches, set the first time selectAll runs with a null instance name.
     */
    static Class dbOutputSequenceDataClass;

    static Class dbInputSequenceDataClass;

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError so the inline lookups in selectAll need
     * no catch block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
