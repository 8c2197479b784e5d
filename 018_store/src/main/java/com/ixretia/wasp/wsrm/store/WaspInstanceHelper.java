package com.ixretia.wasp.wsrm.store;

import com.ixretia.database.DatabaseCoreException;
import com.ixretia.database.TransactionManager;
import com.ixretia.persistence.PersistenceDbCoreException;
import com.ixretia.persistence.PersistenceException;
import com.ixretia.persistence.PersistenceManager;
import com.ixretia.persistence.ResultSetIterator;
import com.ixretia.persistence.query.Expression;
import com.ixretia.persistence.query.PersistentClass;
import com.ixretia.persistence.query.PersistentField;
import com.ixretia.persistence.query.Query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import org.garnetor.util.RuntimeWrappedException;
import org.ixretia.wasp.Wasp;

/**
 * Helper to translate WASP instances to ints. Standalone WASP gets 0,
 * generated codes are greater than 0.
 */
final class WaspInstanceHelper {
    /**
     * -1 means both "not resolved yet" for the cache and "not found" for lookups; real codes are 0
     * or greater.
     */
    static final int NOT_KNOWN = -1;

    private static int waspInstance = NOT_KNOWN;

    private WaspInstanceHelper() {
    }

    static synchronized void destroyInstance() {
        waspInstance = NOT_KNOWN;
    }

    /** Return the wasp instance */
    static synchronized int getWaspInstance() {
        try {
            // The code is resolved once and cached under the class lock. destroyInstance resets
            // the cache, so the next call looks the code up again.
            if (waspInstance == NOT_KNOWN) {
                // get the WASP instance name from the bootstrap
                Map initArgs = Wasp.getInitialArguments();
                // Without initial arguments or an instance name, the process is treated as
                // standalone and mapped to 0.
                if (initArgs == null) {
                    // this should be only standalone WASP
                    waspInstance = 0;
                    return waspInstance;
                }
                String instanceName = (String) initArgs.get("wasp.instance.name");
                if (instanceName == null) {
                    // this should be only standalone WASP
                    waspInstance = 0;
                    return waspInstance;
                }

                // Both tables must exist before the lookup query or the UidGen update runs.
                PersistenceManager pm = PersistenceManager.getInstance();
                // make sure table for mapping exists ...
                pm.createTables(new Class[] { uidGenClass == null ? (uidGenClass = classForName("com.ixretia.wasp.wsrm.store.WaspInstanceHelper$UidGen"))
                        : uidGenClass, waspInstancesClass == null ? (waspInstancesClass = classForName("com.ixretia.wasp.wsrm.store.WaspInstanceHelper$WaspInstances"))
                        : waspInstancesClass, });

                // ... and search entry in it
                PersistentField instNamePf = PersistentClass.getInstance(waspInstancesClass == null ? (waspInstancesClass = classForName("com.ixretia.wasp.wsrm.store.WaspInstanceHelper$WaspInstances"))
                        : waspInstancesClass).field("waspInstanceNamePK"); //$NON-NLS-1$
                Query getCodeQ = new Query(instNamePf.equal(instanceName));
                try {
                    ResultSetIterator i = getCodeQ.execute();
                    if (i.hasNext()) {
                        waspInstance = ((WaspInstances) i.next()).waspInstanceCode;
                        return waspInstance;
                    }
                } finally {
                    // The query is closed on both the found and not-found paths.
                    getCodeQ.close();
                }

                // we still need to add row to the table;
                // first, generate an id for the WASP instance
                int newUid = getUid(pm);

                WaspInstances newInst = new WaspInstances(instanceName, newUid);

                pm.insert(newInst);
                // The cache is set only after the insert succeeds, so a failed insert leaves
                // NOT_KNOWN and the next call tries again. The UID taken by getUid stays consumed
                // either way.
                waspInstance = newUid;
            }
            return waspInstance;
        } catch (SQLException e) {
            throw new RuntimeWrappedException(ERR_TRANSLATE, e);
        } catch (PersistenceException e) {
            throw new RuntimeWrappedException(ERR_TRANSLATE, e);
        } catch (DatabaseCoreException e) {
            throw new RuntimeWrappedException(ERR_TRANSLATE, e);
        }
    }

    /**
     * Return the next free UID from DB
     */
    private static int getUid(PersistenceManager pm)
            throws DatabaseCoreException, SQLException, PersistenceDbCoreException {
        // must be in transaction; we will never see this value again so it
        // doesn't matter that we leave it in DB even if rollback
        TransactionManager tm = pm.getDatabase().getTransactionManager();
        // Increment and read run in the same read/write transaction, so the value read is this
        // transaction's own increment.
        tm.beginReadWrite();
        boolean ok = false;
        try {
            // synchronize with everybody
            Statement stmt = null;
            int result = NOT_KNOWN;
            try {
                stmt = tm.getConnection().createStatement();
                // we will always hope that the row already exists ...
                String updateSql = "UPDATE UidGen SET firstFree = firstFree + 1"; //$NON-NLS-1$
                int numModified = stmt.executeUpdate(updateSql);
                // No row changed means the single UidGen row does not exist yet. Its guard value
                // is always 1, so a second concurrent insert of the row fails instead of adding
                // another row.
                if (numModified == 0) {
                    // insert the row and init to 1 (row guard should be 1)
                    boolean shouldRollback = true;
                    SQLException caughtSqlEx = null;
                    try {
                        stmt.executeUpdate("INSERT INTO UidGen VALUES (1, 1)"); //$NON-NLS-1$
                        tm.getConnection().close(stmt);
                        stmt = null;
                        shouldRollback = false;
                        tm.commit();
                        ok = true;
                    } catch (SQLException sqle) {
                        caughtSqlEx = sqle;
                    }
                    // An insert error is kept and only rethrown if the retried update still finds
                    // no row. If the retry succeeds, the row exists and the error is ignored.
                    if (caughtSqlEx != null) // commit to unlock, another
                    // reason is that the
                    // rollback could be
                    // forgotten.
                    {
                        if (stmt != null) {
                            tm.getConnection().close(stmt);
                            stmt = null;
                        }
                        if (shouldRollback)
                            tm.rollback();
                        ok = true;
                    }
                    // ok is reset so that the outer finally rolls back this new transaction if
                    // anything below fails.
                    tm.beginReadWrite(); // fresh transaction
                    ok = false;
                    stmt = tm.getConnection().createStatement();
                    // try update again
                    numModified = stmt.executeUpdate(updateSql);
                    if (numModified == 0) {
                        if (caughtSqlEx != null)
                            throw caughtSqlEx; // I don't know the reason
                                               // for DB failure otherwise
                        else
                            throw new RuntimeWrappedException(ERR_TRANSLATE
                                    + " not row in UidGen table"); //$NON-NLS-1$
                    }
                }
                // now, read row
                ResultSet rs = stmt.executeQuery("SELECT firstFree FROM UidGen"); //$NON-NLS-1$
                rs.next();
                // Worked example: the first insert stores 1 and the retried update raises it to 2,
                // so this returns 1. The next call raises it to 3 and returns 2. Generated codes
                // therefore start at 1 and never clash with 0, the standalone code.
                result = rs.getInt(1) - 1; // the number the row stored
                                                // before the increment
            } finally {
                if (stmt != null)
                    tm.getConnection().close(stmt);
            }
            tm.commit();
            ok = true;
            return result;
        } finally {
            if (!ok)
                tm.rollback();
        }
    }

    /** Translate string instance value to int, NOT_KNOWN if not found */
    static int translateWaspInstance(String instanceName) throws PersistentStorePersistenceException {
        if (instanceName == null)
            throw new NullPointerException("instanceName is null"); //$NON-NLS-1$

        try {
            Expression where = PersistentClass.getInstance(waspInstancesClass == null ? (waspInstancesClass = classForName("com.ixretia.wasp.wsrm.store.WaspInstanceHelper$WaspInstances"))
                    : waspInstancesClass).field("waspInstanceNamePK").equal(instanceName); //$NON-NLS-1$
            Query q = new Query(where);
            try {
                ResultSetIterator i = q.execute();
                // Unlike getWaspInstance, this lookup never creates a mapping and returns
                // NOT_KNOWN for unknown names.
                if (!i.hasNext()) {
                    // not found
                    return NOT_KNOWN;
                }
                return ((WaspInstances) i.next()).waspInstanceCode;
            } finally {
                q.close();
            }
        } catch (PersistenceException e) {
            throw new PersistentStorePersistenceException(e);
        }
    }

    /* class cached in uidGenClass */
    public static class UidGen {
        /**
         * Guard column, always 1. Ensures that there will be only one row in
         * the table.
         */
        public final int guardPK = 1;

        /** Next free UID to return */
        public int firstFree;

        UidGen(int firstFree) {
            this.firstFree = firstFree;
        }

        public UidGen() {
        }
    }

    /* class cached in waspInstancesClass */
    public static class WaspInstances {
        public String waspInstanceNamePK;

        public int waspInstanceCode;

        WaspInstances(String waspInstanceNamePK, int waspInstanceCode) {
            this.waspInstanceNamePK = waspInstanceNamePK;
            this.waspInstanceCode = waspInstanceCode;
        }

        public WaspInstances() {
        }
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // This is rethrown as an Error, so the persistence exception handlers in this class do
            // not catch it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class uidGenClass; // {UidGen}
    static Class waspInstancesClass; // {WaspInstances}

    private static final String ERR_TRANSLATE = "Cannot translate WASP instance name to code"; //$NON-NLS-1$
}
