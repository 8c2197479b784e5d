package com.ixretia.wasp.admin.snmp.config.agent;

/**
 * A receiver of SNMPv3 traps (element &lt;snmpV3TrapSink&gt;); passwords are stored encrypted.
 */
public interface SnmpV3TrapSink extends TrapSink {

    String getUserName();

    void setUserName(String value);

    String getAuth();

    void setAuth(String value);

    String getAuthPassword();

    void setAuthPassword(String value);

    String getPriv();

    void setPriv(String value);

    String getPrivPassword();

    void setPrivPassword(String value);
}
