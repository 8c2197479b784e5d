// Stand-in for the host protected store: one key store and one user store, filled from the
// sources named by the security properties "pstore.keystore.source" and
// "pstore.userstore.source" (one instance when both name the same class). The password given
// first opens the sources.
package org.garnetor.security.pstore;

import java.util.HashMap;
import java.util.Map;
import org.garnetor.security.Config;

/**
 * getInstance builds the one instance from the source classes named in the security config,
 * sharing one source when the names match. It loads both with the password, null becoming empty.
 * Later calls ignore the password until destroy.
 */
public class PStore {
    private static PStore instance;
    private static final Map serializers = new HashMap();

    private final KeyStore keyStore;
    private final UserStore userStore;

    private PStore(KeyStore keyStore, UserStore userStore) {
        this.keyStore = keyStore;
        this.userStore = userStore;
    }

    public static synchronized PStore getInstance(String password) throws BadPasswordException {
        if (instance != null)
            return instance;
        String ksName = Config.getProperty("pstore.keystore.source");
        String usName = Config.getProperty("pstore.userstore.source");
        Object ks = create(ksName);
        Object us = usName != null && usName.equals(ksName) ? ks : create(usName);
        KeyStore keyStore = new KeyStore((KeyStoreSource) ks);
        UserStore userStore = new UserStore((UserStoreSource) us, serializers);
        String pwd = password == null ? "" : password;
        if (ks != null)
            ((KeyStoreSource) ks).load(keyStore, pwd);
        if (us != null)
            ((UserStoreSource) us).load(userStore, pwd);
        instance = new PStore(keyStore, userStore);
        return instance;
    }

    private static Object create(String className) {
        if (className == null || className.trim().length() == 0)
            return null;
        try {
            return Class.forName(className.trim(), true, Config.getClassLoader()).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new org.garnetor.security.util.RuntimeWrappedException("Cannot create protected store source " + className, e);
        }
    }

    public static synchronized void setAdditionalPropertySerializers(String[] keys, PropertySerializer[] instances) {
        for (int i = 0; i < keys.length; i++)
            if (keys[i] != null && instances[i] != null)
                serializers.put(keys[i], instances[i]);
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public UserStore getUserStore() {
        return userStore;
    }

    public void destroy() {
        synchronized (PStore.class) {
            if (instance == this)
                instance = null;
        }
    }
}
