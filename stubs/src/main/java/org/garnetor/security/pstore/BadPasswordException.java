// Stand-in for the host protected store: a password does not open the store or an entry.
package org.garnetor.security.pstore;

public class BadPasswordException extends Exception {
    public BadPasswordException(String message) { super(message); }
}
