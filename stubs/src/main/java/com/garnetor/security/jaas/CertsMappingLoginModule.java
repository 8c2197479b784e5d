// Stand-in for the host security runtime's mapping of a peer certificate to a user: the
// user whose "X509Certificate" property equals it, or the key store alias whose chain
// starts with it.
package com.garnetor.security.jaas;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import org.garnetor.security.pstore.AliasEntry;

public class CertsMappingLoginModule extends WaspLoginModule {
    protected String authenticate() {
        X509Certificate[] certs = handler.getCertificates();
        if (certs == null || certs.length == 0 || handler.getKeyStore() == null)
            return null;
        AliasEntry[] entries = handler.getKeyStore().getAliasEntries();
        for (int i = 0; i < entries.length; i++) {
            String alias = entries[i].getAlias();
            if (handler.getUserStore() != null && certs[0].equals(handler.getUserStore().getUserProperty(alias, "X509Certificate")))
                return alias;
            try {
                Certificate[] chain = handler.getKeyStore().getCertificateChain(alias);
                if (chain != null && chain.length > 0 && certs[0].equals(chain[0]))
                    return alias;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
