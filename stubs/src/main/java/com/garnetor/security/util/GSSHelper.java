// Stand-in for the host security runtime's access to the GSS-API (the JDK's JGSS).
package com.garnetor.security.util;

import org.ietf.jgss.GSSManager;

public class GSSHelper {
    public static GSSManager getManager1(String securityId) {
        return GSSManager.getInstance();
    }
}
