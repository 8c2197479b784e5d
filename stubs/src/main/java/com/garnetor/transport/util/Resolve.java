// Stand-in for the host runtime's host-name helpers.
package com.garnetor.transport.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class Resolve {
    private Resolve() {
    }

    /** True when both names are equal or name the same address. */
    public static boolean equals(String host1, String host2) {
        if (host1 == null || host2 == null)
            return host1 == host2;
        if (host1.equalsIgnoreCase(host2))
            return true;
        try {
            return InetAddress.getByName(host1).equals(InetAddress.getByName(host2));
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /** True when the name is a loopback address of this machine. */
    public static boolean isLocal(String host) {
        try {
            return host == null || InetAddress.getByName(host).isLoopbackAddress();
        } catch (UnknownHostException e) {
            return false;
        }
    }
}
