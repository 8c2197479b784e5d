// Stand-in for the old Jetty (com.mortbay, Jetty <= 3, not on Maven Central): a host and port.
package com.mortbay.Util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class InetAddrPort {
    private final InetAddress address;
    private final int port;

    public InetAddrPort(String host, int port) throws UnknownHostException {
        this.address = host == null ? null : InetAddress.getByName(host);
        this.port = port;
    }

    public InetAddress getInetAddress() { return address; }
    public int getPort() { return port; }
}
