// Stand-in for the vendor's fork of the Apache XML Security 1.2.x encryption model
// (secext.encryption), whose shape differs from Apache's (public factory, byte[] cipher values,
// mixed reference lists, OAEP digest on the method); it keeps the XML Encryption structure in
// plain fields and writes/reads it as DOM.
package com.ixretia.wasp.security.secext.encryption;

/** A xenc:DataReference (type 2) or xenc:KeyReference (type 1). */
public class Reference {

    public static final int KEY_REFERENCE = 1;
    public static final int DATA_REFERENCE = 2;

    private final String uri;
    private final int refType;

    Reference(String uri, int refType) {
        this.uri = uri;
        this.refType = refType;
    }

    public String getURI() {
        return uri;
    }

    public int getRefType() {
        return refType;
    }
}
