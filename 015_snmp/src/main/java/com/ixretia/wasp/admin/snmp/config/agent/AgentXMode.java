package com.ixretia.wasp.admin.snmp.config.agent;

/**
 * The agentX setting of the SNMP module: plain agent, AgentX master or AgentX subagent.
 */
public class AgentXMode {

    public static final int NONE = 1;
    public static final int MASTER = 2;
    public static final int SUBAGENT = 3;

    private AgentXMode() {
    }

    /** "master" gives MASTER, "subagent" SUBAGENT (in any case), anything else NONE. */
    public static int fromString(String mode) {
        if (mode == null) {
            return NONE;
        }
        mode = mode.trim();
        if (mode.equalsIgnoreCase("master")) {
            return MASTER;
        }
        if (mode.equalsIgnoreCase("subagent")) {
            return SUBAGENT;
        }
        return NONE;
    }
}
