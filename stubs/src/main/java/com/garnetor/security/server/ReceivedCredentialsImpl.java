// Stand-in for the host security runtime's received credentials: the JAAS login of the named
// context must succeed (else RuntimeWrappedException around the LoginException). The other
// form records an identity that a GSS context already authenticated.
package com.garnetor.security.server;

import com.garnetor.security.jaas.WaspPrincipal;
import java.security.Principal;
import java.util.Iterator;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import org.garnetor.security.Credentials;
import org.garnetor.security.server.ReceivedCredentials;
import org.garnetor.security.util.RuntimeWrappedException;
import org.ietf.jgss.GSSContext;

public class ReceivedCredentialsImpl implements ReceivedCredentials {
    private String name;
    private final String providerName;
    private final Subject subject = new Subject();
    private Credentials acceptingCredentials;
    private GSSContext gssContext;

    public ReceivedCredentialsImpl(String name, String providerName, String loginContextName, CallbackHandler handler) {
        this.providerName = providerName;
        try {
            new LoginContext(loginContextName, subject, handler).login();
        } catch (LoginException e) {
            throw new RuntimeWrappedException("Login of " + name + " failed", e);
        }
        this.name = name;
        if (name == null || name.length() == 0) {
            Iterator it = subject.getPrincipals().iterator();
            if (it.hasNext())
                this.name = ((Principal) it.next()).getName();
        }
    }

    public ReceivedCredentialsImpl(String name, String providerName, CallbackHandler handler,
                                   Credentials acceptingCredentials, GSSContext gssContext) {
        this.name = name;
        this.providerName = providerName;
        this.acceptingCredentials = acceptingCredentials;
        this.gssContext = gssContext;
        subject.getPrincipals().add(new WaspPrincipal(name));
    }

    public String getName() { return name; }
    public String getProviderName() { return providerName; }
    public Subject getSubject() { return subject; }
}
