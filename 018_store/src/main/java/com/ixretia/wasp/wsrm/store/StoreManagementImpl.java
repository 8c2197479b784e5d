/*
 * Shared helpers for the store management classes: parameterized SQL updates handed to
 * PersistentStoreImpl, deletion by expression, building LIKE prefix patterns, and removing the
 * current wasp instance's rows from several tables. Store failures surface as
 * PersistentStorePersistenceException, while clearTables logs them and rethrows them as
 * RuntimeWrappedException.
 */
package com.ixretia.wasp.wsrm.store;

import com.garnetor.debug.Category;
import com.ixretia.database.ConnectionMonitor;
import com.ixretia.database.DatabaseCoreException;
import com.ixretia.database.TransactionManager;
import com.ixretia.persistence.PersistenceDbCoreException;
import com.ixretia.persistence.PersistenceException;
import com.ixretia.persistence.PersistenceManager;
import com.ixretia.persistence.query.Constant;
import com.ixretia.persistence.query.DeleteQuery;
import com.ixretia.persistence.query.Expression;
import com.ixretia.persistence.query.PersistentClass;
import com.ixretia.persistence.query.PersistentField;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.garnetor.util.RuntimeWrappedException;
import org.ixretia.wasp.wsrm.store.PersistentStoreException;

abstract class StoreManagementImpl
{

    private static Category log = Category.getCategory(
          "com.ixretia.wasp.persistentstore.DbPersistentStoreManagement");

    /**
     * Each list element must be a Constant, or toArray throws ArrayStoreException.
     */
    static final int updateSqlCommon(String pstmtSql, List parameters)
          throws PersistentStorePersistenceException
    {
        return updateSqlCommon(pstmtSql, (Constant[]) parameters.toArray(new Constant[parameters.size()]));
    }

    /**
     * @param pstmtSql parameterized sequence ? (question marks) corresponds to
     *                 parameters
     */
    static final int updateSqlCommon(String pstmtSql, Constant[] parameters)
          throws PersistentStorePersistenceException
    {
        return PersistentStoreImpl.updateSqlCommonStatic(pstmtSql, parameters);
    }


    /**
     * Returns what DeleteQuery.execute reports and rethrows persistence failures as store
     * exceptions.
     */
    final int deleteForWhere(Expression where)
          throws PersistentStoreException
    {
        try {
            DeleteQuery dq = new DeleteQuery(where);
            return dq.execute();
        } catch (PersistenceException e) {
            throw new PersistentStorePersistenceException(e);
        }
    }

    /**
     * Passes the prefix through escapeLikePattern, then appends % so the pattern matches values
     * that begin with the prefix.
     */
    final String createPrefixForLike(String prefix) {
        prefix = PersistentField.escapeLikePattern(prefix);
        return new StringBuffer().append(prefix).append("%").toString();
    }

    /**
     * Deletes this wasp instance's rows from each table in one read-write transaction and returns
     * the row counts summed over all tables. Each table must have a waspInstancePK column, because
     * that name is written into the SQL.
     */
    static int clearTables(PersistentClass[] tables) {
        try {
            PersistenceManager pm = PersistenceManager.getInstance();
            TransactionManager tm = pm.getDatabase().getTransactionManager();
            tm.beginReadWrite();
            boolean ok = false;
            try {
                ConnectionMonitor conn = tm.getConnection();
                Statement stmt = null;
                int deletedRows = 0;
                try {
                    stmt = conn.createStatement();
                    for (int i = 0; i < tables.length; i++) {
                        deletedRows += stmt.executeUpdate("DELETE FROM " + tables[i].getName()
                              + " WHERE waspInstancePK=" + WaspInstanceHelper.getWaspInstance());
                    }
                } finally {
                    // The statement is closed through the connection monitor even if an
                    // executeUpdate fails partway through the tables.
                    if (stmt != null) {
                        conn.close(stmt);
                    }
                }
                tm.commit();
                ok = true;
                // The return happens after ok is set, so the finally below does not roll back a
                // committed transaction.
                return deletedRows;
            } finally {
                if (!ok)
                    tm.rollback();
            }
        } catch (PersistenceDbCoreException e) {
            // Each failure is logged and rethrown unchecked, because the method declares no
            // checked exceptions.
            log.warn("Clean failed", e);
            throw new RuntimeWrappedException(e);
        } catch (DatabaseCoreException e) {
            log.warn("Clean failed", e);
            throw new RuntimeWrappedException(e);
        } catch (SQLException e) {
            log.warn("Clean failed", e);
            throw new RuntimeWrappedException(e);
        }
    }

}
