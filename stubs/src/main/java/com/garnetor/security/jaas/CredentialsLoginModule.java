// Stand-in for the host security runtime's acquiring of one's own credentials: the name and
// password are kept for later use; when the key store holds a key under the name, the
// password must open it and the key and its certificates are kept too.
package com.garnetor.security.jaas;

import com.garnetor.security.spkm.GSSCredentialImpl;
import java.security.Key;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import javax.security.auth.login.LoginException;
import org.garnetor.security.jaas.NamePasswordCredential;

public class CredentialsLoginModule extends WaspLoginModule {
    protected String authenticate() throws LoginException {
        String name = handler.getName();
        if (name == null)
            return null;
        if (handler.getKeyStore() != null && handler.getKeyStore().containsAlias(name)) {
            try {
                Key key = handler.getKeyStore().getKey(name, handler.getPassword());
                Certificate[] chain = handler.getKeyStore().getCertificateChain(name);
                if (key instanceof PrivateKey && chain != null) {
                    X509Certificate[] certs = new X509Certificate[chain.length];
                    System.arraycopy(chain, 0, certs, 0, chain.length);
                    credentials.add(new GSSCredentialImpl((PrivateKey) key, certs));
                }
            } catch (Exception e) {
                return null;
            }
        }
        credentials.add(new NamePasswordCredential(name, handler.getPassword()));
        credentials.add(new HttpCredential(name, handler.getPassword()));
        return name;
    }
}
