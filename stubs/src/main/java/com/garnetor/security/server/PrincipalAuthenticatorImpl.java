// Stand-in for the host security runtime's server-side authenticator: a JAAS login of the
// provider's login context with the name and password against the protected store.
package com.garnetor.security.server;

import com.garnetor.security.CredentialsImpl;
import com.garnetor.security.jaas.WaspCallbackHandler;
import java.nio.charset.StandardCharsets;
import org.garnetor.security.AuthResult;
import org.garnetor.security.Config;
import org.garnetor.security.Credentials;
import org.garnetor.security.PrincipalAuthenticator;
import org.garnetor.security.pstore.PStore;
import org.garnetor.security.util.RuntimeWrappedException;

public class PrincipalAuthenticatorImpl implements PrincipalAuthenticator {
    private final String providerName;
    private final String loginContextName;

    public PrincipalAuthenticatorImpl(String providerName, String loginContextName) {
        this.providerName = providerName;
        this.loginContextName = loginContextName;
    }

    public AuthResult authenticate(String name, byte[] authData) {
        AuthResult r = new AuthResult();
        try {
            PStore p = PStore.getInstance("");
            CredentialsImpl creds = new CredentialsImpl(name, providerName, loginContextName,
                    new WaspCallbackHandler(name, authData == null ? null : new String(authData, StandardCharsets.UTF_8),
                            Config.getId(), p.getKeyStore(), p.getUserStore()));
            r.resultCode = creds.getAuthenticationStatus();
            if (r.resultCode == 0)
                r.creds = creds;
            else
                r.errorReason = new RuntimeWrappedException("cannot authenticate " + name, creds.getFailure());
        } catch (Exception e) {
            r.resultCode = 1;
            r.errorReason = new RuntimeWrappedException("cannot authenticate " + name, e);
        }
        return r;
    }

    public AuthResult continueAuthentication(byte[] responseData, Credentials creds) {
        AuthResult r = new AuthResult();
        r.resultCode = 1;
        r.errorReason = new RuntimeWrappedException("continueAuthentication is not supported");
        return r;
    }
}
