// Stand-in for the host protected store: a key store operation failed.
package org.garnetor.security.pstore;

public class KeyStoreException extends Exception {
    public KeyStoreException(String message) { super(message); }
}
