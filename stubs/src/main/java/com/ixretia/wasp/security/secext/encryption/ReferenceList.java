// Stand-in for the vendor's fork of the Apache XML Security 1.2.x encryption model
// (secext.encryption), whose shape differs from Apache's (public factory, byte[] cipher values,
// mixed reference lists, OAEP digest on the method); it keeps the XML Encryption structure in
// plain fields and writes/reads it as DOM.
package com.ixretia.wasp.security.secext.encryption;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** xenc:ReferenceList: data and key references in the order added. */
public class ReferenceList {

    private final List references = new ArrayList();

    public ReferenceList() {
    }

    public static Reference newDataReference(String uri) {
        return new Reference(uri, Reference.DATA_REFERENCE);
    }

    public static Reference newKeyReference(String uri) {
        return new Reference(uri, Reference.KEY_REFERENCE);
    }

    public void add(Reference reference) {
        references.add(reference);
    }

    public boolean isEmpty() {
        return references.isEmpty();
    }

    public Iterator getReferences() {
        return references.iterator();
    }
}
