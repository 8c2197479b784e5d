// Stand-in for the vendor's fork of the Apache XML Security 1.2.x encryption model
// (secext.encryption), whose shape differs from Apache's (public factory, byte[] cipher values,
// mixed reference lists, OAEP digest on the method); it keeps the XML Encryption structure in
// plain fields and writes/reads it as DOM.
package com.ixretia.wasp.security.secext.encryption;

import org.apache.xml.security.encryption.XMLEncryptionException;

/** xenc:CipherData; data type 1 is a CipherValue, 2 a CipherReference (not supported). */
public class CipherData {

    public static final int VALUE_TYPE = 1;
    public static final int REFERENCE_TYPE = 2;

    private final int dataType;
    private CipherValue cipherValue;

    CipherData(int dataType) {
        this.dataType = dataType;
    }

    public int getDataType() {
        return dataType;
    }

    public CipherValue getCipherValue() {
        return cipherValue;
    }

    public void setCipherValue(CipherValue value) throws XMLEncryptionException {
        if (dataType != VALUE_TYPE) {
            throw new XMLEncryptionException("empty", new Object[] {"CipherData holds a CipherReference"});
        }
        this.cipherValue = value;
    }
}
