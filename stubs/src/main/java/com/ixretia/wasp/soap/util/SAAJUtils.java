// Stand-in for the host server runtime's SAAJ helpers.
package com.ixretia.wasp.soap.util;

import java.util.Iterator;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;

public final class SAAJUtils {
    private SAAJUtils() {
    }

    /** The first child element of that name, or null. */
    public static SOAPElement getChildElement(SOAPElement parent, Name name) {
        for (Iterator i = parent.getChildElements(name); i.hasNext();) {
            Object o = i.next();
            if (o instanceof SOAPElement)
                return (SOAPElement) o;
        }
        return null;
    }
}
