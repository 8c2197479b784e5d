// Stand-in for the host security runtime's X.509 TBSCertificate (the signed part of a
// certificate). Version 0 is X.509 v1; unique ids and extensions need version 2 (v3) and are
// not supported here.
package com.garnetor.security.x509;

import com.garnetor.security.asn1.Asn1Exception;
import com.garnetor.security.util.OID;
import java.math.BigInteger;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V1TBSCertificateGenerator;

public class TBSCertificate {
    final org.bouncycastle.asn1.x509.TBSCertificate tbs;
    final String signatureAlgorithm;

    TBSCertificate(org.bouncycastle.asn1.x509.TBSCertificate tbs) {
        this.tbs = tbs;
        this.signatureAlgorithm = OID.getAlgName(tbs.getSignature().getAlgorithm().getId());
    }

    public TBSCertificate(int version, BigInteger serialNumber, String signatureAlgorithm, X500Name issuer,
                          Validity validity, X500Name subject, SubjectPublicKeyInfo publicKey,
                          byte[] issuerUniqueId, byte[] subjectUniqueId, Object extensions) {
        if (version != 0 || issuerUniqueId != null || subjectUniqueId != null || extensions != null)
            throw new IllegalArgumentException("Only X.509 v1 certificates are supported");
        this.signatureAlgorithm = signatureAlgorithm;
        V1TBSCertificateGenerator g = new V1TBSCertificateGenerator();
        g.setSerialNumber(new ASN1Integer(serialNumber));
        try {
            g.setSignature(new AlgorithmId(OID.getAlgOid(signatureAlgorithm)).toIdentifier());
        } catch (Asn1Exception e) {
            throw new IllegalArgumentException("Unknown signature algorithm " + signatureAlgorithm);
        }
        g.setIssuer(issuer.name);
        g.setStartDate(new Time(validity.notBefore));
        g.setEndDate(new Time(validity.notAfter));
        g.setSubject(subject.name);
        g.setSubjectPublicKeyInfo(publicKey.info);
        tbs = g.generateTBSCertificate();
    }

    public X500Name getSubject() {
        return new X500Name(tbs.getSubject());
    }
}
