// Stand-in for the host database layer: the JDBC connection of the running transaction; the
// statements made from it are closed through it.
package com.ixretia.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class ConnectionMonitor {
    private final Connection connection;

    ConnectionMonitor(Connection connection) {
        this.connection = connection;
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return connection.prepareStatement(sql);
    }

    public Statement createStatement() throws SQLException {
        return connection.createStatement();
    }

    public void close(Statement statement) {
        try {
            statement.close();
        } catch (SQLException e) {
            // the statement is gone either way
        }
    }

    /** The JDBC connection itself. */
    public Connection getConnection() {
        return connection;
    }
}
