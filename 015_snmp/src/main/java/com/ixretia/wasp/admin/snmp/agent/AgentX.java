package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.DefaultAgentConfig;
import com.ireasoning.protocol.snmp.SnmpAgentX;
import com.ireasoning.protocol.snmp.SnmpException;

public class AgentX extends SnmpAgentX {
	
	/**
	 * True only when this instance started a master agent, so stop shuts down only what was
	 * started.
	 */
	private boolean masterAgentStarted = false; 
	
	public AgentX(DefaultAgentConfig cfg, boolean noStandardSnmpAgent) throws Exception {
		// Subagent mode passes -2 and false. Master mode passes -1 and true, then starts the
		// master agent below.
		super(null, noStandardSnmpAgent ? -2 : -1, cfg, !noStandardSnmpAgent);
		
		if(noStandardSnmpAgent) {
			super.start();
		}
		else { 
			super.startMasterAgent();
			this.masterAgentStarted = true;
		}
    }
    
    /**
     * The base agent stops first, then the master agent if this instance started one.
     */
    public synchronized void stop() {
        super.stop();
        if (this.masterAgentStarted) {
        	super.stopMasterAgent();
        }
    }
    
	/**
	 * Create AgentX object with config file name specified as a
	 * input parameter
	 * @param configFile name of configuration file
	 * @param master passed on to SnmpAgentX
	 * @exception Exception if some error occures
	 */
	public AgentX(String configFile, boolean master) throws Exception {
		// This constructor never starts a master agent, so stop leaves masterAgentStarted false.
		super(configFile, master);
	}

	protected void setOIDTree() {
		this._root = OIDTree.getTree();
	}

	protected void registerMBeans() throws SnmpException {
		AgentMib.registerMBeans(this._mbeanServer, this._root);
	}

	protected void unregisterMBeans() {
		AgentMib.unregisterMBeans();		
	}
    
}
