// Stand-in for the host security runtime's JAAS callback handler: it carries what a login
// needs (name, password, protected store parts, call data, peer certificates or an HTTP
// digest answer). Login modules ask for it with a HandlerCallback; name and password also
// come through the standard callbacks.
package com.garnetor.security.jaas;

import com.garnetor.security.httpdigest.AuthorizationStructureImpl;
import java.security.cert.X509Certificate;
import java.util.Map;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import org.garnetor.security.pstore.KeyStore;
import org.garnetor.security.pstore.UserStore;

public class WaspCallbackHandler implements CallbackHandler {
    private String name;
    private String password;
    private KeyStore keyStore;
    private UserStore userStore;
    private Map contextData;
    private X509Certificate[] certificates;
    private AuthorizationStructureImpl authorization;

    public WaspCallbackHandler(String name) {
        this.name = name;
    }

    public WaspCallbackHandler(String name, String password, UserStore userStore, Map contextData) {
        this.name = name;
        this.password = password;
        this.userStore = userStore;
        this.contextData = contextData;
    }

    public WaspCallbackHandler(String name, String password, String securityId, KeyStore keyStore, UserStore userStore) {
        this.name = name;
        this.password = password;
        this.keyStore = keyStore;
        this.userStore = userStore;
    }

    public WaspCallbackHandler(X509Certificate[] certificates, KeyStore keyStore, UserStore userStore) {
        this.certificates = certificates;
        this.keyStore = keyStore;
        this.userStore = userStore;
    }

    public WaspCallbackHandler(AuthorizationStructureImpl authorization, UserStore userStore) {
        this.authorization = authorization;
        this.name = authorization.getUsername();
        this.userStore = userStore;
    }

    public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
        for (Callback cb : callbacks) {
            if (cb instanceof NameCallback)
                ((NameCallback) cb).setName(name);
            else if (cb instanceof PasswordCallback)
                ((PasswordCallback) cb).setPassword(password == null ? null : password.toCharArray());
            else if (cb instanceof HandlerCallback)
                ((HandlerCallback) cb).handler = this;
            else
                throw new UnsupportedCallbackException(cb);
        }
    }

    /** Asks for the handler itself (the login context hands modules a wrapper of it). */
    public static class HandlerCallback implements Callback {
        public WaspCallbackHandler handler;
    }

    public String getName() { return name; }
    public String getPassword() { return password; }
    public KeyStore getKeyStore() { return keyStore; }
    public UserStore getUserStore() { return userStore; }
    public X509Certificate[] getCertificates() { return certificates; }
    public AuthorizationStructureImpl getAuthorization() { return authorization; }
}
