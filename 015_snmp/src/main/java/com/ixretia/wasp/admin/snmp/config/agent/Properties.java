/*
 * Declares the agent settings as pairs of string getters and setters, one pair per setting; ports,
 * counts, flags, addresses and OIDs are all held as text, so parsing them and picking defaults is
 * left to whoever reads them.
 */
package com.ixretia.wasp.admin.snmp.config.agent;

/**
 * The agent properties (element &lt;properties&gt; of &lt;snmpAgent&gt;), one attribute per
 * agent setting; systemSysObjectID is the setting "system.sysObjectID". The communities are
 * stored encrypted.
 */
public interface Properties {

    String getVersion();

    void setVersion(String value);

    String getPort();

    void setPort(String value);

    String getReadCommunity();

    void setReadCommunity(String value);

    String getWriteCommunity();

    void setWriteCommunity(String value);

    String getMaxPacketSize();

    void setMaxPacketSize(String value);

    /**
     * A flag held as text, not a boolean, unlike the flags of the module Configuration such as
     * getEnabled.
     */
    String getUseThreadPool();

    void setUseThreadPool(String value);

    String getEngineID();

    void setEngineID(String value);

    String getEngineBoots();

    void setEngineBoots(String value);

    String getInformTimeout();

    void setInformTimeout(String value);

    String getInformRetries();

    void setInformRetries(String value);

    String getIpAddress();

    void setIpAddress(String value);

    String getReloadConfigOID();

    void setReloadConfigOID(String value);

    String getAuthTrapEnabled();

    void setAuthTrapEnabled(String value);

    String getSystemSysObjectID();

    void setSystemSysObjectID(String value);

    String getMasterAgentPort();

    void setMasterAgentPort(String value);

    /**
     * The remote master agent settings are a port and an address kept as two separate strings.
     */
    String getRemoteMasterAgentPort();

    void setRemoteMasterAgentPort(String value);

    String getRemoteMasterAgentIpAddress();

    void setRemoteMasterAgentIpAddress(String value);

    /**
     * Several addresses travel in this one string; this interface fixes no separator for them.
     */
    String getSubagentIpAddresses();

    void setSubagentIpAddresses(String value);

    String getManagerIpAddresses();

    void setManagerIpAddresses(String value);
}
