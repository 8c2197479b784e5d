package com.ixretia.wasp.admin.snmp.config.agent;

/**
 * The SNMP module configuration that SnmpModule narrows its configurable to.
 */
public interface Configuration {

    boolean getEnabled();

    void setEnabled(boolean value);

    boolean getSecurity();

    boolean getSendColdStart();

    void setSendColdStart(boolean value);

    boolean getSendTrapsToMasterAgents();

    void setSendTrapsToMasterAgents(boolean value);

    /** "master", "subagent", or anything else (such as "none") for a plain agent. */
    String getAgentX();

    void setAgentX(String value);

    SnmpAgent getSnmpAgent();
}
