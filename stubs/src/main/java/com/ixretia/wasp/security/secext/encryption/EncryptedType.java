// Stand-in for the vendor's fork of the Apache XML Security 1.2.x encryption model
// (secext.encryption), whose shape differs from Apache's (public factory, byte[] cipher values,
// mixed reference lists, OAEP digest on the method); it keeps the XML Encryption structure in
// plain fields and writes/reads it as DOM.
package com.ixretia.wasp.security.secext.encryption;

import org.apache.xml.security.keys.KeyInfo;

/** What xenc:EncryptedData and xenc:EncryptedKey share. */
public abstract class EncryptedType {

    private String id;
    private String type;
    private EncryptionMethod encryptionMethod;
    private KeyInfo keyInfo;
    private final CipherData cipherData;

    EncryptedType(CipherData cipherData) {
        this.cipherData = cipherData;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public EncryptionMethod getEncryptionMethod() {
        return encryptionMethod;
    }

    public void setEncryptionMethod(EncryptionMethod method) {
        this.encryptionMethod = method;
    }

    public KeyInfo getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(KeyInfo keyInfo) {
        this.keyInfo = keyInfo;
    }

    public CipherData getCipherData() {
        return cipherData;
    }
}
