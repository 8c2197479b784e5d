// Stand-in for the host database layer: the way to the server's database. The database is
// the one the configuration section "database" describes (database/url, user, password,
// connectionPool/maxPoolSize), or else an embedded in-memory H2 database. The manager lives in
// the server's Context, so a restarted server opens the database anew.
package com.ixretia.database;

import com.ixretia.database.config.ConfigHelper;
import com.ixretia.database.config.ConfigurationException;
import com.ixretia.database.config.DatabaseConfig;
import org.garnetor.wasp.Context;

public class ApiManager {
    static final String DEFAULT_URL = "jdbc:h2:mem:wasp;DB_CLOSE_DELAY=-1";

    private Database database;

    public static ApiManager getApiManager() {
        return (ApiManager) Context.getInstance(ApiManager.class);
    }

    public synchronized Database getDatabase() throws DatabaseCoreException {
        if (database == null) {
            String url = DEFAULT_URL, user = null, password = null;
            int pool = 10;
            DatabaseConfig.Database db = null;
            try {
                db = ((DatabaseConfig) ConfigHelper.getConfigurable("database").narrow(DatabaseConfig.class)).getDatabase();
            } catch (ConfigurationException e) {
                // no configuration: the embedded database
            }
            if (db != null) {
                if (db.getUrl() != null)
                    url = db.getUrl();
                user = db.getUser();
                password = db.getPassword();
                if (db.getConnectionPool() != null && db.getConnectionPool().getMaxPoolSize() > 0)
                    pool = db.getConnectionPool().getMaxPoolSize();
            }
            database = new Database(url, user, password, pool);
        }
        return database;
    }
}
