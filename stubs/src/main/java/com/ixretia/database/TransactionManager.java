// Stand-in for the host database layer: the database transaction of the current thread. A
// begin while a transaction runs nests in it; only the outermost commit commits, and a nested
// rollback makes the whole transaction roll back. A transaction can be taken off its thread
// (suspend) and put back on this or another thread (resume).
package com.ixretia.database;

import java.sql.Connection;
import java.sql.SQLException;

public class TransactionManager {
    /** A transaction taken off its thread. */
    public static final class TransactionContext {
        final Connection connection;
        int depth = 1;
        boolean rollbackOnly;

        TransactionContext(Connection connection) {
            this.connection = connection;
        }
    }

    private final Database database;
    private final ThreadLocal current = new ThreadLocal();

    TransactionManager(Database database) {
        this.database = database;
    }

    public void beginReadWrite() throws DatabaseCoreException {
        begin();
    }

    public void beginReadOnly() throws DatabaseCoreException {
        begin();
    }

    private void begin() throws DatabaseCoreException {
        TransactionContext tx = (TransactionContext) current.get();
        if (tx != null) {
            tx.depth++;
            return;
        }
        Connection c = database.take();
        try {
            c.setAutoCommit(false);
        } catch (SQLException e) {
            database.give(c);
            throw new DatabaseCoreException("Cannot begin a transaction", e);
        }
        current.set(new TransactionContext(c));
    }

    private TransactionContext running() throws DatabaseCoreException {
        TransactionContext tx = (TransactionContext) current.get();
        if (tx == null)
            throw new DatabaseCoreException("There is no transaction running");
        return tx;
    }

    public void commit() throws SQLException, DatabaseCoreException {
        TransactionContext tx = running();
        if (--tx.depth > 0)
            return;
        current.set(null);
        try {
            if (tx.rollbackOnly) {
                tx.connection.rollback();
                throw new SQLException("The transaction was marked for rollback and has been rolled back");
            }
            tx.connection.commit();
        } catch (SQLException e) {
            try {
                tx.connection.rollback();
            } catch (SQLException ignored) {
                // the connection is given back below
            }
            throw e;
        } finally {
            database.give(tx.connection);
        }
    }

    public void rollback() throws DatabaseCoreException {
        TransactionContext tx = (TransactionContext) current.get();
        if (tx == null)
            return;
        if (--tx.depth > 0) {
            tx.rollbackOnly = true;
            return;
        }
        current.set(null);
        try {
            tx.connection.rollback();
        } catch (SQLException e) {
            throw new DatabaseCoreException("Rollback failed", e);
        } finally {
            database.give(tx.connection);
        }
    }

    /** Ends the transaction: commits what it did unless it must roll back. */
    public void end() throws DatabaseCoreException {
        TransactionContext tx = running();
        if (tx.depth > 1 || !tx.rollbackOnly) {
            try {
                commit();
            } catch (SQLException e) {
                throw new DatabaseCoreException("Cannot end the transaction", e);
            }
        } else {
            rollback();
        }
    }

    public ConnectionMonitor getConnection() throws DatabaseCoreException {
        return new ConnectionMonitor(running().connection);
    }

    /** The JDBC connection of the running transaction, or null when none runs. */
    public Connection getCurrentConnection() {
        TransactionContext tx = (TransactionContext) current.get();
        return tx == null ? null : tx.connection;
    }

    /** Takes the running transaction off this thread; null when none runs. */
    public TransactionContext suspendTransaction() {
        TransactionContext tx = (TransactionContext) current.get();
        current.set(null);
        return tx;
    }

    public void resumeTransaction(TransactionContext tx) {
        current.set(tx);
    }
}
