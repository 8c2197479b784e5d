// Stand-in for the host runtime's servlet helpers.
package com.ixretia.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.ServletContext;

public final class ServletUtil {
    private ServletUtil() {
    }

    /** The context's init parameters (web.xml context-param) as a map. */
    public static Map processContextParams(ServletContext context) {
        Map map = new HashMap();
        for (Enumeration e = context.getInitParameterNames(); e.hasMoreElements(); ) {
            String name = (String) e.nextElement();
            map.put(name, context.getInitParameter(name));
        }
        return map;
    }

    /** This machine's host name. */
    public static String getRealHostName() {
        try {
            return InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }
}
