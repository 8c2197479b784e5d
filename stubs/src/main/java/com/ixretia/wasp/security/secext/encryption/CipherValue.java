// Stand-in for the vendor's fork of the Apache XML Security 1.2.x encryption model
// (secext.encryption), whose shape differs from Apache's (public factory, byte[] cipher values,
// mixed reference lists, OAEP digest on the method); it keeps the XML Encryption structure in
// plain fields and writes/reads it as DOM.
package com.ixretia.wasp.security.secext.encryption;

/** The Base64 text of a xenc:CipherValue, as bytes. */
public class CipherValue {

    private final byte[] value;

    CipherValue(byte[] value) {
        this.value = value;
    }

    public byte[] getValue() {
        return value;
    }
}
