// Stand-in for the host security runtime's PKCS#10 certification request: parsed from DER;
// a request whose self-signature does not verify is refused.
package com.garnetor.security.pkcs;

import com.garnetor.security.asn1.Asn1Exception;
import com.garnetor.security.util.OID;
import com.garnetor.security.x509.SubjectPublicKeyInfo;
import com.garnetor.security.x509.X500Name;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;

public class CertificationRequest {
    private final org.bouncycastle.asn1.pkcs.CertificationRequest request;

    public CertificationRequest(byte[] encoded) throws Asn1Exception {
        try {
            request = org.bouncycastle.asn1.pkcs.CertificationRequest.getInstance(ASN1Primitive.fromByteArray(encoded));
        } catch (Exception e) {
            throw new Asn1Exception("Bad certification request: " + e.getMessage());
        }
        if (request == null)
            throw new Asn1Exception("Bad certification request: it is empty");
        String alg = OID.getAlgName(request.getSignatureAlgorithm().getAlgorithm().getId());
        try {
            byte[] spki = request.getCertificationRequestInfo().getSubjectPublicKeyInfo().getEncoded(ASN1Encoding.DER);
            String keyAlg = alg.substring(alg.toUpperCase().indexOf("WITH") + 4);
            PublicKey key = KeyFactory.getInstance(keyAlg.equalsIgnoreCase("ECDSA") ? "EC" : keyAlg)
                    .generatePublic(new X509EncodedKeySpec(spki));
            Signature s = Signature.getInstance(alg);
            s.initVerify(key);
            s.update(request.getCertificationRequestInfo().getEncoded(ASN1Encoding.DER));
            if (!s.verify(request.getSignature().getOctets()))
                throw new Asn1Exception("Certification request signature is invalid");
        } catch (Asn1Exception e) {
            throw e;
        } catch (Exception e) {
            throw new Asn1Exception("Cannot verify certification request: " + e);
        }
    }

    public RequestInfo getRequestInfo() {
        return new RequestInfo();
    }

    public byte[] encode() {
        try {
            return request.getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new org.garnetor.security.util.RuntimeWrappedException(e);
        }
    }

    public class RequestInfo {
        public X500Name getSubject() {
            return new X500Name(request.getCertificationRequestInfo().getSubject());
        }

        public SubjectPublicKeyInfo getSubjectPKInfo() {
            return new SubjectPublicKeyInfo(request.getCertificationRequestInfo().getSubjectPublicKeyInfo());
        }
    }
}
