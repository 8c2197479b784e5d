// Stand-in for the host security runtime's own credentials: made by a JAAS login in the
// named login context; getAuthenticationStatus() is 0 after a successful login, 1 otherwise.
package com.garnetor.security;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import org.garnetor.security.Credentials;

public class CredentialsImpl implements Credentials {
    private final String name;
    private final String providerName;
    private final Subject subject = new Subject();
    private int status;
    private LoginException failure;

    public CredentialsImpl(String name, String providerName, String loginContextName, CallbackHandler handler) {
        this.name = name;
        this.providerName = providerName;
        try {
            new LoginContext(loginContextName, subject, handler).login();
            status = 0;
        } catch (LoginException e) {
            failure = e;
            status = 1;
        }
    }

    public int getAuthenticationStatus() {
        return status;
    }

    public LoginException getFailure() {
        return failure;
    }

    public String getName() { return name; }
    public String getProviderName() { return providerName; }
    public Subject getSubject() { return subject; }
}
