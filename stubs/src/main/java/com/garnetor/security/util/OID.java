// Stand-in for the host security runtime's table of signature algorithm names and OIDs.
package com.garnetor.security.util;

import java.util.HashMap;
import java.util.Map;

public class OID {
    private static final Map byName = new HashMap();
    private static final Map byOid = new HashMap();

    static {
        add("SHA256WithRSA", "1.2.840.113549.1.1.11");
        add("SHA384WithRSA", "1.2.840.113549.1.1.12");
        add("SHA512WithRSA", "1.2.840.113549.1.1.13");
        add("SHA1WithRSA", "1.2.840.113549.1.1.5");
        add("MD5WithRSA", "1.2.840.113549.1.1.4");
        add("SHA1WithDSA", "1.2.840.10040.4.3");
        add("SHA256WithDSA", "2.16.840.1.101.3.4.3.2");
        add("SHA256WithECDSA", "1.2.840.10045.4.3.2");
    }

    private static void add(String name, String oid) {
        byName.put(name.toUpperCase(), oid);
        byOid.put(oid, name);
    }

    /** The OID of a signature algorithm name (any case), or null. */
    public static String getAlgOid(String name) {
        return name == null ? null : (String) byName.get(name.toUpperCase());
    }

    /** The algorithm name of an OID, or null. */
    public static String getAlgName(String oid) {
        return (String) byOid.get(oid);
    }
}
