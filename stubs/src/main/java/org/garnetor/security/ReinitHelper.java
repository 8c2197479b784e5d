// Stand-in for the host security runtime: lets the security configuration be initialised
// again after the security module is destroyed (a server restart in the same JVM).
package org.garnetor.security;

public class ReinitHelper {
    public static void nextDestroy() {
        Config.reset();
    }
}
