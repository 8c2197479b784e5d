// Stand-in for the old Jetty (com.mortbay, Jetty <= 3): its diagnostics helper, over
// java.util.logging (logger "com.mortbay").
package com.mortbay.Util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Code {
    private static final Logger log = Logger.getLogger("com.mortbay");

    public static void ignore(Throwable t) {
        log.log(Level.FINEST, "ignored", t);
    }

    /** Whether diagnostics of that verbosity are wanted. */
    public static boolean verbose(int level) {
        return log.isLoggable(level > 50 ? Level.FINEST : Level.FINE);
    }

    public static void warning(Throwable t) {
        log.log(Level.WARNING, t.toString(), t);
    }
}
