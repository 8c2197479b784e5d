/*
 * Wraps DbTerminator.ensureTx so that store code sees a PersistentStorePersistenceException,
 * holding a PersistenceDbCoreException built from the DatabaseCoreException, instead of the
 * database exception; the private constructor blocks instances.
 */
package com.ixretia.wasp.wsrm.store;

import com.ixretia.database.DatabaseCoreException;
import com.ixretia.persistence.PersistenceDbCoreException;

import org.ixretia.wasp.transaction.db.DbTerminator;

final class DbTerminatorHelper {

    private DbTerminatorHelper() {
    }

    static DbTerminator ensureTx() throws PersistentStorePersistenceException {
        try {
            return DbTerminator.ensureTx();
        } catch (DatabaseCoreException e) {
            throw new PersistentStorePersistenceException(new PersistenceDbCoreException(e));
        }
    }

}
