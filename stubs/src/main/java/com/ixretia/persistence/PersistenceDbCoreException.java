// Stand-in for the host persistence layer: the database layer failed.
package com.ixretia.persistence;

import com.ixretia.database.DatabaseCoreException;

public class PersistenceDbCoreException extends PersistenceException {
    public PersistenceDbCoreException(DatabaseCoreException cause) { super(cause); }
}
