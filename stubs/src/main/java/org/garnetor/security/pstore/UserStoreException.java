// Stand-in for the host protected store: a user store operation failed.
package org.garnetor.security.pstore;

public class UserStoreException extends Exception {
    public UserStoreException(String message) { super(message); }
}
