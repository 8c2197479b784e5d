// Stand-in for the host runtime's DOM helpers.
package com.garnetor.util;

import javax.xml.namespace.QName;
import org.w3c.dom.Element;

public final class ElementHelper {
    private ElementHelper() {
    }

    /** The element's qualified name. */
    public static QName getTagName(Element e) {
        String local = e.getLocalName() != null ? e.getLocalName() : e.getTagName();
        return new QName(e.getNamespaceURI() == null ? "" : e.getNamespaceURI(), local);
    }
}
