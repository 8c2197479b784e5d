// Stand-in for the host protected store: where user records are kept.
package org.garnetor.security.pstore;

public interface UserStoreSource {
    void load(UserStore userStore, String password) throws BadPasswordException;
    void addUser(String userId, PropertyEntry[] properties) throws UserStoreException;
    void editUser(String userId, PropertyEntry[] properties) throws UserStoreException;
    void deleteUser(String userId) throws UserStoreException;
}
