// Stand-in for the host security API: a private key with its certificate chain, kept as a JAAS
// private credential (the key may be null when only the certificates are known).
package org.garnetor.security.jaas;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class PrivateKeyCertsCredential {
    private final PrivateKey privateKey;
    private final X509Certificate[] certificates;

    public PrivateKeyCertsCredential(PrivateKey privateKey, X509Certificate[] certificates) {
        this.privateKey = privateKey;
        this.certificates = certificates;
    }

    public PrivateKey getPrivateKey() { return privateKey; }

    /** The end-entity certificate, first in the chain; null for an empty chain. */
    public X509Certificate getCertificate() {
        return certificates == null || certificates.length == 0 ? null : certificates[0];
    }
}
