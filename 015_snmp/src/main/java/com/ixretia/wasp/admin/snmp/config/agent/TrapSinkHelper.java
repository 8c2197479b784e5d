package com.ixretia.wasp.admin.snmp.config.agent;

import java.util.Map;

/**
 * Builds trap sink elements from the attribute maps that the agent hands to addTrapSink.
 */
public class TrapSinkHelper {

    private TrapSinkHelper() {
    }

    /**
     * "1"/"v1" gives 1, "2"/"2c"/"v2c" gives 2, "3"/"v3" gives 3, by the first digit from 1 to 3;
     * anything else (or null) gives 2.
     */
    public static int getVersion(String version) {
        if (version != null) {
            for (int i = 0; i < version.length(); i++) {
                char c = version.charAt(i);
                if (c >= '1' && c <= '3') {
                    return c - '0';
                }
            }
        }
        return 2;
    }

    /**
     * A new, not yet stored trap sink (an SnmpV3TrapSink for version 3) holding the attributes
     * hostname, port (162 when absent), version, isInform and community or the SNMPv3 user,
     * auth, authPassword, priv and privPassword, with secrets as given. Null when hostname is
     * missing.
     */
    public static TrapSink createTrapSink(SnmpAgent agent, Map attributes) {
        if (attributes == null || attributes.get("hostname") == null) {
            return null;
        }
        int version = getVersion(get(attributes, "version"));
        TrapSink sink = version > 2 ? agent.newSnmpV3TrapSink() : agent.newTrapSink();
        sink.setHostname(get(attributes, "hostname"));
        String port = get(attributes, "port");
        sink.setPort(port == null || port.length() == 0 ? "162" : port);
        sink.setVersion(Integer.toString(version));
        String isInform = get(attributes, "isInform");
        sink.setIsInform(isInform == null ? "no" : isInform);
        if (version > 2) {
            SnmpV3TrapSink v3 = (SnmpV3TrapSink) sink;
            v3.setUserName(get(attributes, "userName"));
            v3.setAuth(get(attributes, "auth"));
            v3.setAuthPassword(get(attributes, "authPassword"));
            v3.setPriv(get(attributes, "priv"));
            v3.setPrivPassword(get(attributes, "privPassword"));
        } else {
            sink.setCommunity(get(attributes, "community"));
        }
        return sink;
    }

    private static String get(Map attributes, String key) {
        Object v = attributes.get(key);
        return v == null ? null : v.toString().trim();
    }
}
