package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.DefaultAgentConfig;
import com.ireasoning.protocol.snmp.SnmpBaseAgent;
import com.ireasoning.protocol.snmp.SnmpException;

/**
 * An snmp agent.
 * @see com.ireasoning.protocol.snmp.SnmpBaseAgent
 */
public class Agent extends SnmpBaseAgent {

	/**
	 * Creates SnmpAgent with specified configuration.
	 * @param	cfg	DefaultAgentConfig object containing configuration
	 * information.
	 * @exception	Exception	Throws exception if error occurs
	 * @see	com.ireasoning.protocol.snmp.DefaultAgentConfig
	 */
	public Agent(DefaultAgentConfig cfg) throws Exception {
		super(cfg);
	}

	/**
	 * Creates Agent object with config file name specified as a
	 * input parameter
	 * @param	configFile	name of configuration file
	 * @exception	Exception	Throws exception if error occurs
	 */
	public Agent(String configFile) throws Exception {
		super(configFile);
	}

	/**
	 * Uses the shared OIDTree, the same tree AgentX uses, so every mode exposes the same objects.
	 */
	protected void setOIDTree() {
		this._root = OIDTree.getTree();
	}

	protected void registerMBeans() throws SnmpException {
		AgentMib.registerMBeans(this._mbeanServer, this._root);
	}

	/**
	 * Goes through the static AgentMib, not per-instance state.
	 */
	protected void unregisterMBeans() {
		AgentMib.unregisterMBeans();
	}
}
