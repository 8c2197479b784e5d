// Stand-in for the host protected store: told when a user's properties change.
package org.garnetor.security.pstore;

public interface NotificationListener {
    void userChanged(String userId);
}
