// Stand-in for the vendor's fork of the Apache XML Security 1.2.x encryption model
// (secext.encryption), whose shape differs from Apache's (public factory, byte[] cipher values,
// mixed reference lists, OAEP digest on the method); it keeps the XML Encryption structure in
// plain fields and writes/reads it as DOM.
package com.ixretia.wasp.security.secext.encryption;

/** xenc:EncryptionMethod with its RSA-OAEP digest method and OAEPparams (Base64 text bytes). */
public class EncryptionMethod {

    private final String algorithm;
    private byte[] oaepParams;
    private String oaepDigestAlgorithm;

    EncryptionMethod(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public byte[] getOAEPparams() {
        return oaepParams;
    }

    public void setOAEPparams(byte[] params) {
        this.oaepParams = params;
    }

    public String getOAEPDigestAlgorithm() {
        return oaepDigestAlgorithm;
    }

    public void setOAEPDigestAlgorithm(String digestAlgorithm) {
        this.oaepDigestAlgorithm = digestAlgorithm;
    }
}
