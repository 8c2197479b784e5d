// Stand-in for the host security runtime's X.500 distinguished name.
package com.garnetor.security.x509;

import java.io.IOException;

public class X500Name {
    final org.bouncycastle.asn1.x500.X500Name name;

    public X500Name(org.bouncycastle.asn1.x500.X500Name name) {
        this.name = name;
    }

    public String getName() {
        return name.toString();
    }

    public byte[] encode() {
        try {
            return name.getEncoded("DER");
        } catch (IOException e) {
            throw new org.garnetor.security.util.RuntimeWrappedException(e);
        }
    }

    public String toString() {
        return getName();
    }
}
