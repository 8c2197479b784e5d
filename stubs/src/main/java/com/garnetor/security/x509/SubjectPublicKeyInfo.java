// Stand-in for the host security runtime's X.509 SubjectPublicKeyInfo.
package com.garnetor.security.x509;

public class SubjectPublicKeyInfo {
    final org.bouncycastle.asn1.x509.SubjectPublicKeyInfo info;

    public SubjectPublicKeyInfo(org.bouncycastle.asn1.x509.SubjectPublicKeyInfo info) {
        this.info = info;
    }
}
