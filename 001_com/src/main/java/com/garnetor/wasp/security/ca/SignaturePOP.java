package com.garnetor.wasp.security.ca;

import com.garnetor.security.asn1.Asn1Exception;
import com.garnetor.security.asn1.BitString;
import com.garnetor.security.asn1.Sequence;
import com.garnetor.security.util.OID;
import com.garnetor.security.x509.AlgorithmId;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Represents the signature structure used as proof of possession of signature private key.
 * <pre>
 * SignaturePOP ::= SEQUENCE {
 *         algorithm     algId,
 *         signature     BitString
 * }
 * </pre> Where algId is the <code>AlgorithmId</code> and signature is the signature
 * (over the DER encoded of the certification request).
 */
public class SignaturePOP extends Sequence {

    /**
     * An unknown algorithm name makes AlgorithmId fail silently. The null check then reports it as
     * a RuntimeException.
     */
    public SignaturePOP(String algName, byte[] signature) {
        try {
            algId = new AlgorithmId(OID.getAlgOid(algName));
         } catch ( Asn1Exception e ) {}
        if ( algId == null ) {
            throw new RuntimeException("Invalid algorithm name");
        }
        // Components are added as algorithm then signature, the same order init reads them back.
        addComponent(algId);

        // The array is kept by reference, and getSignature returns that same array.
        this.signature = signature;
        addComponent(new BitString(this.signature));
    }

    /** Creates <code>SignaturePOP</code> object from encoded data. */
    public SignaturePOP(byte[] encoded) throws Asn1Exception {
        ByteArrayInputStream bin = new ByteArrayInputStream(encoded);
        init(bin);
    }

    /** Creates <code>SignaturePOP</code> object from encoded data. */
    public SignaturePOP(InputStream encoded) throws Asn1Exception {
        init(encoded);
    }

    public void init(InputStream encoded) throws Asn1Exception {
        doDecode(encoded);

        // Decoding expects the algorithm sequence at index 0 and the bit string at index 1. Any
        // other layout fails with a runtime exception rather than Asn1Exception.
        algId = new AlgorithmId(( ( Sequence )components.get(0) ).encode());
        signature = ( ( BitString )components.get(1) ).getBytes();
    }


    public String getSigAlgName() {
        return OID.getAlgName(algId.getOid());
    }

    public AlgorithmId getSigAlgId() {
        return algId;
    }

    public byte[] getSignature() {
        return signature;
    }


    private byte[] signature;
    private AlgorithmId algId;

}
