// Stand-in for the host persistence layer (objects kept in database tables): an operation failed.
package com.ixretia.persistence;

public class PersistenceException extends Exception {
    public PersistenceException(String message) { super(message); }
    public PersistenceException(Throwable cause) { super(cause); }
    public PersistenceException(String message, Throwable cause) { super(message, cause); }
}
