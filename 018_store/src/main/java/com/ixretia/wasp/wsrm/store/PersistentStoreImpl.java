/*
 * Base for the persistent store classes: holds the shared PersistenceManager and the instance
 * number, and wraps inserts, object updates and raw SQL updates so each runs between
 * DbTerminatorHelper.ensureTx and DbTerminator.suspendTx. Persistence, SQL and database-core
 * failures all leave as PersistentStorePersistenceException.
 */
package com.ixretia.wasp.wsrm.store;

import com.ixretia.database.ConnectionMonitor;
import com.ixretia.database.DatabaseCoreException;
import com.ixretia.database.TransactionManager;
import com.ixretia.persistence.PersistenceDbCoreException;
import com.ixretia.persistence.PersistenceException;
import com.ixretia.persistence.PersistenceManager;
import com.ixretia.persistence.PersistenceSqlException;
import com.ixretia.persistence.query.Constant;
import com.ixretia.persistence.query.PersistentFieldFilter;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.ixretia.wasp.transaction.db.DbTerminator;

public abstract class PersistentStoreImpl {
    protected final static PersistenceManager persMgr = PersistenceManager.getInstance();

    protected final int waspInstance;

    PersistentStoreImpl(int waspInstance) {
        this.waspInstance = waspInstance;
    }

    final void insertCommon(Object obj) throws PersistentStorePersistenceException {
        DbTerminator terminator = DbTerminatorHelper.ensureTx();
        try {
            persMgr.insert(obj);
        } catch (PersistenceException ex) {
            throw new PersistentStorePersistenceException(ex);
        } finally {
            DbTerminator.suspendTx(terminator);
        }
    }


    /**
     * Returns the row count reported by the persistence manager; updateSpec is passed through
     * unchanged, and updateSequence passes null.
     */
    final int updateCommon(Object obj, PersistentFieldFilter updateSpec) throws PersistentStorePersistenceException {
        DbTerminator terminator = DbTerminatorHelper.ensureTx();
        try {
            return persMgr.update(obj, updateSpec);
        } catch (PersistenceException ex) {
            throw new PersistentStorePersistenceException(ex);
        } finally {
            DbTerminator.suspendTx(terminator);
        }
    }


    /**
     * Wraps updateSqlCommonStatic in ensureTx and suspendTx; the static method then begins a
     * read-write transaction of its own.
     */
    final int updateSqlCommon(final String pstmtSql, final Constant[] parameters) throws PersistentStorePersistenceException {
        final DbTerminator terminator = DbTerminatorHelper.ensureTx();

        try {
            return updateSqlCommonStatic(pstmtSql, parameters);

        } finally {
            DbTerminator.suspendTx(terminator);
        }
    }


    /**
     * Usable without the ensureTx wrapper, since it begins, commits or rolls back its transaction
     * itself.
     */
    static final int updateSqlCommonStatic(final String pstmtSql, final Constant[] parameters)
        throws PersistentStorePersistenceException {

        try {
            final TransactionManager txMgr = persMgr.getDatabase().getTransactionManager();
            txMgr.beginReadWrite();

            boolean ok = false;
            try {
                final ConnectionMonitor conn = txMgr.getConnection();

                PreparedStatement pstmt = null;
                final int rowsChanged;
                try {
                    pstmt = conn.prepareStatement(pstmtSql);
                    if (parameters != null) {
                        for (int i = 0; i < parameters.length; i++) {
                            // JDBC parameters are numbered from 1, so parameters[0] binds to
                            // position 1; for two constants the positions are 1 and 2. A null
                            // array binds nothing.
                            parameters[i].setPrepStmtParam(pstmt, i + 1);
                        }
                    }
                    rowsChanged = pstmt.executeUpdate();
                } finally {
                    if (pstmt != null) {
                        conn.close(pstmt);
                    }
                }
                // Commit follows closing the statement, and the count is returned only after
                // commit succeeds.
                txMgr.commit();
                ok = true;
                return rowsChanged;
            } finally {
                // ok is set only after commit, so any exception before that, including runtime
                // ones or a failed commit, rolls the transaction back.
                if (!ok) {
                    txMgr.rollback();
                }
            }
        } catch (SQLException ex) {
            throw new PersistentStorePersistenceException(new PersistenceSqlException(ex));
        } catch (DatabaseCoreException ex) {
            throw new PersistentStorePersistenceException(new PersistenceDbCoreException(ex));
        } catch (PersistenceException ex) {
            throw new PersistentStorePersistenceException(ex);
        }
    }


}
