// Stand-in for the host security runtime's ASN.1 BIT STRING (whole bytes).
package com.garnetor.security.asn1;

public class BitString {
    private final byte[] bytes;

    public BitString(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
