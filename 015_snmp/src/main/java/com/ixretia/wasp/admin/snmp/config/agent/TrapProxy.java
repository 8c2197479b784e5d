package com.ixretia.wasp.admin.snmp.config.agent;

/**
 * Trap forwarding settings (element &lt;trapProxy&gt;).
 */
public interface TrapProxy {

    String getTrapForwarderPort();

    void setTrapForwarderPort(String value);
}
