// Stand-in for the vendor's fork of the Apache XML Security 1.2.x encryption model
// (secext.encryption), whose shape differs from Apache's (public factory, byte[] cipher values,
// mixed reference lists, OAEP digest on the method); it keeps the XML Encryption structure in
// plain fields and writes/reads it as DOM.
package com.ixretia.wasp.security.secext.encryption;

public class EncryptedData extends EncryptedType {

    EncryptedData(CipherData cipherData) {
        super(cipherData);
    }
}
