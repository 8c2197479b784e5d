// Stand-in for the host persistence layer: keeps objects in the tables of their classes (see
// PersistentClass), in the server's database. Work runs in the transaction running on the
// thread, or else on its own connection committed at once.
package com.ixretia.persistence;

import com.ixretia.database.ApiManager;
import com.ixretia.database.Database;
import com.ixretia.database.DatabaseCoreException;
import com.ixretia.persistence.query.PersistentClass;
import com.ixretia.persistence.query.PersistentFieldCollection;
import com.ixretia.persistence.query.PersistentFieldFilter;
import java.sql.Connection;
import java.sql.SQLException;

public class PersistenceManager {
    private static final PersistenceManager instance = new PersistenceManager();

    /** Work done with a connection. */
    public interface Work {
        Object run(Connection c) throws SQLException, PersistenceException;
    }

    public static PersistenceManager getInstance() {
        return instance;
    }

    public Database getDatabase() throws PersistenceDbCoreException {
        try {
            return ApiManager.getApiManager().getDatabase();
        } catch (DatabaseCoreException e) {
            throw new PersistenceDbCoreException(e);
        }
    }

    /** Runs the work in the thread's transaction, or on a connection of its own. */
    public Object run(Work work) throws PersistenceException {
        Database db = getDatabase();
        Connection c = db.getTransactionManager().getCurrentConnection();
        boolean own = c == null;
        try {
            if (own)
                c = db.take();
            return work.run(c);
        } catch (SQLException e) {
            throw new PersistenceSqlException(e);
        } catch (DatabaseCoreException e) {
            throw new PersistenceDbCoreException(e);
        } finally {
            if (own && c != null)
                db.give(c);
        }
    }

    public void createTables(Class[] classes) throws PersistenceException {
        createTables(classes, null);
    }

    /** Creates the tables that do not exist, with the indexes whose columns they have. */
    public void createTables(final Class[] classes, final PersistentFieldCollection[] indexes) throws PersistenceException {
        run(new Work() {
            public Object run(Connection c) throws SQLException {
                for (int i = 0; i < classes.length; i++)
                    PersistentClass.getInstance(classes[i]).create(c, indexes);
                return null;
            }
        });
    }

    public void insert(final Object o) throws PersistenceException {
        run(new Work() {
            public Object run(Connection c) throws SQLException {
                return Integer.valueOf(PersistentClass.getInstance(o.getClass()).insert(c, o));
            }
        });
    }

    /** Returns the number of rows updated (0 when no row has o's key). */
    public int update(final Object o, final PersistentFieldFilter filter) throws PersistenceException {
        return ((Integer) run(new Work() {
            public Object run(Connection c) throws SQLException {
                return Integer.valueOf(PersistentClass.getInstance(o.getClass()).update(c, o, filter));
            }
        })).intValue();
    }

    /** The objects of the class made from the rows of a query on its table (columns by field name). */
    public ResultSetIterator iterate(java.sql.ResultSet rs, Class type) throws PersistenceException {
        java.util.List rows = new java.util.ArrayList();
        java.util.List fields = PersistentClass.getInstance(type).getFields();
        try {
            while (rs.next()) {
                Object row = type.getConstructor().newInstance();
                for (int i = 0; i < fields.size(); i++) {
                    String column = ((com.ixretia.persistence.query.PersistentField) fields.get(i)).name();
                    java.lang.reflect.Field f = type.getField(column);
                    f.set(row, PersistentClass.read(rs, rs.findColumn(column), f.getType(), type.getClassLoader()));
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            throw new PersistenceSqlException(e);
        } catch (ReflectiveOperationException e) {
            throw new PersistenceException("Cannot make " + type.getName() + " from a row", e);
        }
        return new ResultSetIterator(rows);
    }
}
