// Stand-in for the iReasoning SNMP agent library (com.ireasoning.protocol.snmp), not served by Maven Central:
// one proxy entry of the agent configuration (a subtree answered by another agent).
package com.ireasoning.protocol.snmp;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

public class ProxyEntry {
    private final String ipAddress;
    private final Map attributes;

    /** The attributes are kept only when the address "ipAddress" resolves. */
    public ProxyEntry(Map attributes) {
        this.ipAddress = (String) attributes.get("ipAddress");
        Map kept = null;
        try {
            InetAddress.getByName(ipAddress);
            kept = attributes;
        } catch (UnknownHostException e) {
        }
        this.attributes = kept;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public Map getAttributes() {
        return attributes;
    }
}
