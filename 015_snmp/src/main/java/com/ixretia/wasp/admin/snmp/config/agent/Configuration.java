package com.ixretia.wasp.admin.snmp.config.agent;

/**
 * The SNMP module configuration that SnmpModule narrows its configurable to.
 */
public interface Configuration {

    boolean getEnabled();

    boolean getSecurity();

    boolean getSendColdStart();

    boolean getSendTrapsToMasterAgents();

    /** "master", "subagent", or anything else (such as "none") for a plain agent. */
    String getAgentX();

    SnmpAgent getSnmpAgent();
}
