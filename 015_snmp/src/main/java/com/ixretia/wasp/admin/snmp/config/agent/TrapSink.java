package com.ixretia.wasp.admin.snmp.config.agent;

/**
 * A receiver of SNMPv1/v2c traps (element &lt;trapSink&gt; of &lt;snmpAgent&gt;); community is stored encrypted.
 */
public interface TrapSink {

    String getHostname();

    void setHostname(String value);

    String getPort();

    void setPort(String value);

    String getVersion();

    void setVersion(String value);

    String getIsInform();

    void setIsInform(String value);

    String getCommunity();

    void setCommunity(String value);
}
