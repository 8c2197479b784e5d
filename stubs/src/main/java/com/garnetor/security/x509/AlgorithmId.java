// Stand-in for the host security runtime's X.509 AlgorithmIdentifier (an OID, no parameters).
package com.garnetor.security.x509;

import com.garnetor.security.asn1.Asn1Exception;
import com.garnetor.security.asn1.Sequence;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class AlgorithmId extends Sequence {
    private final AlgorithmIdentifier id;

    public AlgorithmId(String oid) throws Asn1Exception {
        if (oid == null)
            throw new Asn1Exception("No algorithm OID");
        try {
            id = new AlgorithmIdentifier(new ASN1ObjectIdentifier(oid));
        } catch (IllegalArgumentException e) {
            throw new Asn1Exception("Bad OID " + oid);
        }
    }

    public AlgorithmId(byte[] encoded) throws Asn1Exception {
        try {
            id = AlgorithmIdentifier.getInstance(ASN1Primitive.fromByteArray(encoded));
        } catch (Exception e) {
            throw new Asn1Exception("Bad AlgorithmIdentifier: " + e.getMessage());
        }
    }

    public String getOid() {
        return id.getAlgorithm().getId();
    }

    AlgorithmIdentifier toIdentifier() {
        return id;
    }

    protected ASN1Primitive toPrimitive() {
        return id.toASN1Primitive();
    }
}
