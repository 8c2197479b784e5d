// Stand-in for the host protected store: where key entries are kept.
package org.garnetor.security.pstore;

public interface KeyStoreSource {
    void load(KeyStore keyStore, String password) throws BadPasswordException;
    void addKey(String alias, KeyEntry entry) throws BadPasswordException, KeyStoreException;
    void editKey(String alias, KeyEntry entry) throws BadPasswordException, KeyStoreException;
    void deleteKey(String alias) throws KeyStoreException;
}
