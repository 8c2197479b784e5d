/*
 * Keeps a static registry of KeyContent prototypes keyed by the QName each one reports from
 * getName(). Lookups hand back what newInstance() yields on the registered entry.
 */
package org.garnetor.xml.security;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

public class KeyContentFactory {
    private static Map keyContentMap = new HashMap();

    /**
     * Throws SignatureException for a name with no registered entry. Registering a second
     * KeyContent with the same name replaces the first.
     */
    public static KeyContent getKeyContent(QName elementName)
            throws SignatureException {
        KeyContent res = (KeyContent) keyContentMap.get(elementName);
        if (res == null)
            throw new SignatureException
                ("There isn't KeyContent object associated with a given name: "
                 + elementName.toString());
        return res.newInstance();
    }

    public static void registerKeyContent(KeyContent kc) {
        keyContentMap.put(kc.getName(), kc);
    }

    public static void unregisterKeyContent(QName elementName) {
        keyContentMap.remove(elementName);
    }
}
