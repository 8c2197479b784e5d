// Stand-in for the iReasoning SNMP agent library (com.ireasoning.protocol.snmp), not served by Maven Central:
// one receiver of the agent's traps, as the agent configuration lists it.
package com.ireasoning.protocol.snmp;

import java.util.Map;

public class TrapSink {
    private final Map attributes;
    private final boolean v3;

    public TrapSink(Map attributes, boolean v3) {
        this.attributes = attributes;
        this.v3 = v3;
    }

    private String get(String key) {
        Object v = attributes.get(key);
        return v == null ? null : v.toString().trim();
    }

    public String getHostname() {
        return get("hostname");
    }

    /** The port, 162 when none is set. */
    public int getPort() {
        String p = get("port");
        return p == null || p.length() == 0 ? 162 : Integer.parseInt(p);
    }

    /** 1 (SNMPv1), 2 (SNMPv2c) or 3 (SNMPv3); "v2c", "2c" and the like count by their digit. */
    public int getVersion() {
        if (v3)
            return 3;
        String v = get("version");
        if (v != null)
            for (char c : v.toCharArray())
                if (c >= '1' && c <= '3')
                    return c - '0';
        return 2;
    }

    public String getCommunity() {
        String c = get("community");
        return c == null ? "public" : c;
    }

    public boolean isInform() {
        String i = get("isInform");
        return i != null && (i.equalsIgnoreCase("yes") || i.equalsIgnoreCase("true"));
    }

    public Map getAttributes() {
        return attributes;
    }
}
