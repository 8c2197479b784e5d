// Stand-in for the host database layer: the database could not be reached or used.
package com.ixretia.database;

public class DatabaseCoreException extends Exception {
    public DatabaseCoreException(String message) { super(message); }
    public DatabaseCoreException(String message, Throwable cause) { super(message, cause); }
}
