// Stand-in for the host HTTPS transport's access to the key material inside credentials.
package com.garnetor.transport.https;

import com.garnetor.security.spkm.GSSCredentialImpl;
import java.util.Set;
import org.garnetor.security.Credentials;

public class SecurityUtils {
    public static GSSCredentialImpl getGSSCredentials(Credentials creds) {
        Set s = creds.getSubject().getPrivateCredentials(GSSCredentialImpl.class);
        return s.isEmpty() ? null : (GSSCredentialImpl) s.iterator().next();
    }
}
