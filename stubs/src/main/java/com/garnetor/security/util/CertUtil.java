// Stand-in for the host security runtime's trust decisions: a certificate (chain) is trusted
// when one of its certificates is in the protected store, or is signed by one that is.
package com.garnetor.security.util;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import org.garnetor.security.pstore.AliasEntry;
import org.garnetor.security.pstore.KeyStore;
import org.garnetor.security.pstore.PStore;

public class CertUtil {
    public static boolean IsCertTrusted(X509Certificate cert) {
        return cert != null && IsCertChainTrusted(new X509Certificate[] {cert});
    }

    public static boolean IsCertChainTrusted(X509Certificate[] chain) {
        if (chain == null || chain.length == 0)
            return false;
        try {
            chain[0].checkValidity();
            List trusted = trustedCertificates();
            for (int i = 0; i < chain.length; i++) {
                if (i > 0 && !signedBy(chain[i - 1], chain[i]))
                    return false;
                for (Object t : trusted) {
                    X509Certificate tc = (X509Certificate) t;
                    if (tc.equals(chain[i]) || signedBy(chain[i], tc))
                        return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private static boolean signedBy(X509Certificate cert, X509Certificate issuer) {
        if (!cert.getIssuerX500Principal().equals(issuer.getSubjectX500Principal()))
            return false;
        try {
            cert.verify(issuer.getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static List trustedCertificates() throws Exception {
        KeyStore ks = PStore.getInstance(null).getKeyStore();
        List list = new ArrayList();
        AliasEntry[] entries = ks.getAliasEntries();
        for (int i = 0; i < entries.length; i++) {
            Certificate[] certs = ks.getCertificateChain(entries[i].getAlias());
            if (certs != null)
                for (Certificate c : certs)
                    if (c instanceof X509Certificate)
                        list.add(c);
        }
        return list;
    }
}
