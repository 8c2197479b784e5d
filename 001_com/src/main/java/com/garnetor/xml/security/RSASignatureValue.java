package com.garnetor.xml.security;

/**
 * SignatureValue for http://www.w3.org/2000/09/xmldsig#rsa-sha1 (PKCS #1 v1.5 with SHA-1).
 */
public class RSASignatureValue extends SignatureValue {

    public RSASignatureValue() {
        signatureAlgorithmId = "SHA1withRSA";
    }
}
