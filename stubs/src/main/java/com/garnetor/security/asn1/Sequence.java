// Stand-in for the host security runtime's ASN.1 SEQUENCE (DER, carried out by BouncyCastle):
// its components are Sequences, BitStrings or other encodable ASN.1 values.
package com.garnetor.security.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;

public class Sequence {
    protected List components = new ArrayList();

    public Sequence() {
    }

    protected Sequence(ASN1Sequence seq) {
        for (int i = 0; i < seq.size(); i++)
            components.add(wrap(seq.getObjectAt(i).toASN1Primitive()));
    }

    public void addComponent(Object component) {
        components.add(component);
    }

    protected void doDecode(InputStream in) throws Asn1Exception {
        ASN1Primitive p;
        try {
            p = new ASN1InputStream(in).readObject();
        } catch (IOException e) {
            throw new Asn1Exception("Cannot decode: " + e.getMessage());
        }
        if (!(p instanceof ASN1Sequence))
            throw new Asn1Exception("Not a SEQUENCE");
        components.clear();
        components.addAll(new Sequence((ASN1Sequence) p).components);
    }

    public byte[] encode() {
        try {
            return toPrimitive().getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new org.garnetor.security.util.RuntimeWrappedException(e);
        }
    }

    protected ASN1Primitive toPrimitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (Object c : components)
            v.add(primitiveOf(c));
        return new DERSequence(v);
    }

    static ASN1Primitive primitiveOf(Object c) {
        if (c instanceof Sequence)
            return ((Sequence) c).toPrimitive();
        if (c instanceof BitString)
            return new DERBitString(((BitString) c).getBytes());
        return ((ASN1Encodable) c).toASN1Primitive();
    }

    static Object wrap(ASN1Primitive p) {
        if (p instanceof ASN1Sequence)
            return new Sequence((ASN1Sequence) p);
        if (p instanceof DERBitString || p instanceof org.bouncycastle.asn1.ASN1BitString)
            return new BitString(((org.bouncycastle.asn1.ASN1BitString) p).getOctets());
        return p;
    }
}
