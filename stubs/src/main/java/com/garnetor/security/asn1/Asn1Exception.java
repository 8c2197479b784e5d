// Stand-in for the host security runtime's ASN.1 library: malformed or unusable DER data.
package com.garnetor.security.asn1;

public class Asn1Exception extends Exception {
    public Asn1Exception(String message) {
        super(message);
    }
}
