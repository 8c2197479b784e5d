// Stand-in for the host security runtime's login modules (named per login context in the
// security properties, "jaas.<context>=<class>"). This base keeps the subject and the
// WaspCallbackHandler; on commit it adds the principal and the private credentials that
// login() collected.
package com.garnetor.security.jaas;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public abstract class WaspLoginModule implements LoginModule {
    protected Subject subject;
    protected WaspCallbackHandler handler;
    protected String principalName;
    protected final List credentials = new ArrayList();

    private CallbackHandler callbackHandler;

    public void initialize(Subject subject, CallbackHandler handler, Map sharedState, Map options) {
        this.subject = subject;
        this.callbackHandler = handler;
    }

    public boolean login() throws LoginException {
        WaspCallbackHandler.HandlerCallback hc = new WaspCallbackHandler.HandlerCallback();
        try {
            callbackHandler.handle(new javax.security.auth.callback.Callback[] {hc});
        } catch (Exception e) {
            throw new LoginException("No WaspCallbackHandler given");
        }
        handler = hc.handler;
        principalName = authenticate();
        if (principalName == null)
            throw new LoginException("Authentication failed");
        return true;
    }

    /** The authenticated name, or null when the login fails. */
    protected abstract String authenticate() throws LoginException;

    public boolean commit() {
        subject.getPrincipals().add(new WaspPrincipal(principalName));
        subject.getPrivateCredentials().addAll(credentials);
        return true;
    }

    public boolean abort() {
        credentials.clear();
        return true;
    }

    public boolean logout() {
        subject.getPrincipals().clear();
        subject.getPrivateCredentials().clear();
        return true;
    }
}
