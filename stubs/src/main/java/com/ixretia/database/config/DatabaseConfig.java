// Stand-in for the host database layer: typed view of the "database" configuration section.
package com.ixretia.database.config;

public interface DatabaseConfig {
    Database getDatabase();

    interface Database {
        String getUrl();
        String getUser();
        String getPassword();
        ConnectionPool getConnectionPool();
    }

    interface ConnectionPool {
        int getMaxPoolSize();
    }
}
