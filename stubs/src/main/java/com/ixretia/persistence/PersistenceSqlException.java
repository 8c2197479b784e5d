// Stand-in for the host persistence layer: a statement failed.
package com.ixretia.persistence;

import java.sql.SQLException;

public class PersistenceSqlException extends PersistenceException {
    public PersistenceSqlException(SQLException cause) { super(cause); }
}
