// Stand-in for the host security runtime's X.509 certificate: parsed from DER, or made by
// signing a TBSCertificate with the issuer's private key.
package com.garnetor.security.x509;

import com.garnetor.security.asn1.Asn1Exception;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.Signature;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;

public class Certificate {
    private final org.bouncycastle.asn1.x509.Certificate cert;

    public Certificate(byte[] encoded) throws Asn1Exception {
        try {
            cert = org.bouncycastle.asn1.x509.Certificate.getInstance(ASN1Primitive.fromByteArray(encoded));
        } catch (Exception e) {
            throw new Asn1Exception("Bad certificate: " + e.getMessage());
        }
    }

    public Certificate(TBSCertificate tbsCertificate, PrivateKey key) {
        try {
            Signature s = Signature.getInstance(tbsCertificate.signatureAlgorithm);
            s.initSign(key);
            s.update(tbsCertificate.tbs.getEncoded(ASN1Encoding.DER));
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(tbsCertificate.tbs);
            v.add(tbsCertificate.tbs.getSignature());
            v.add(new DERBitString(s.sign()));
            cert = org.bouncycastle.asn1.x509.Certificate.getInstance(new DERSequence(v));
        } catch (Exception e) {
            throw new org.garnetor.security.util.RuntimeWrappedException("Cannot sign certificate", e);
        }
    }

    public TBSCertificate getTBSCertificate() {
        return new TBSCertificate(cert.getTBSCertificate());
    }

    public byte[] encode() {
        try {
            return cert.getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new org.garnetor.security.util.RuntimeWrappedException(e);
        }
    }
}
