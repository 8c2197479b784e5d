// Stand-in for the host database layer: one database reached over JDBC (an embedded H2 unless
// the "database" configuration names another URL), with a pool of idle connections.
package com.ixretia.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Database {
    private final String url;
    private final String user;
    private final String password;
    private final int maxIdle;
    private final List idle = new ArrayList();
    private final TransactionManager transactionManager = new TransactionManager(this);

    Database(String url, String user, String password, int maxIdle) {
        this.url = url;
        this.user = user == null ? "" : user;
        this.password = password == null ? "" : password;
        this.maxIdle = maxIdle;
    }

    public TransactionManager getTransactionManager() {
        return transactionManager;
    }

    public String getUrl() {
        return url;
    }

    /** A connection from the pool, or a new one. */
    public Connection take() throws DatabaseCoreException {
        synchronized (idle) {
            if (!idle.isEmpty())
                return (Connection) idle.remove(idle.size() - 1);
        }
        try {
            return DriverManager.getConnection(url, user, password);
        } catch (SQLException e) {
            throw new DatabaseCoreException("Cannot connect to " + url, e);
        }
    }

    /** Gives a connection back to the pool, in auto-commit mode. */
    public void give(Connection c) {
        try {
            c.setAutoCommit(true);
            synchronized (idle) {
                if (idle.size() < maxIdle) {
                    idle.add(c);
                    return;
                }
            }
            c.close();
        } catch (SQLException e) {
            // a broken connection is dropped
        }
    }

    /** Closes the idle connections. */
    public void close() {
        synchronized (idle) {
            for (int i = 0; i < idle.size(); i++) {
                try {
                    ((Connection) idle.get(i)).close();
                } catch (SQLException e) {
                    // closing anyway
                }
            }
            idle.clear();
        }
    }
}
