/*
 * Runs the server's SNMP agent as a configurable module. load takes the Configuration and
 * subscribes to its property changes. init builds a plain agent, an AgentX master or an AgentX
 * subagent according to the agentX mode, and destroy tears it down. Mode, session, trap-forwarding
 * and initialization state live in static fields, so every instance and the static query methods
 * share them. Trap delivery is switched by detaching or reattaching one EvListener on a fixed set
 * of event types, depending on whether the agent configuration defines trap sinks. Configuration
 * changes arrive through propertyChange and cause a full restart, an agent reload or a single
 * field update.
 */
package com.ixretia.wasp.admin.snmp;

import com.garnetor.wasp.InitialReferencesRegistrar;
import com.ireasoning.protocol.snmp.DefaultAgentConfig;
import com.ireasoning.protocol.snmp.SnmpBaseAgent;
import com.ireasoning.protocol.snmp.SubAgentSession;
import com.ireasoning.protocol.snmp.TrapSink;
import com.ixretia.wasp.admin.snmp.agent.Agent;
import com.ixretia.wasp.admin.snmp.agent.AgentX;
import com.ixretia.wasp.admin.snmp.config.agent.AgentXMode;
import com.ixretia.wasp.admin.snmp.config.agent.Configuration;
import com.ixretia.wasp.admin.snmp.config.agent.SnmpAgent;
import com.ixretia.wasp.admin.snmp.config.agent.SnmpConfig;
import com.ixretia.wasp.admin.snmp.events.EvListener;
import com.ixretia.wasp.monitoring.events.LogEventServerLog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.garnetor.config.Configurable;
import org.garnetor.wasp.Module;
import org.garnetor.wasp.WaspInternalException;
import org.ixretia.monitoring.EventListener;
import org.ixretia.monitoring.EventManager;

public class SnmpModule implements Module, PropertyChangeListener {

	/**
	 * Key under which load publishes the configurable's name as an initial reference.
	 */
	public static final String SNMP_MODULE_CONFIG_NAME =
		"snmp.module.config.name";

	/**
	 * Copied from cfg by init; destroy and reinitializeAgent skip their work while it is false.
	 */
	private boolean enabled;

	private Configuration cfg;

	private boolean sendColdStart;

	/**
	 * Mode code from AgentXMode.fromString; init treats 2 as AgentX master, 3 as AgentX subagent
	 * and any other value as a plain agent.
	 */
	private static int agentX;

	/**
	 * Set only in subagent mode; destroy unregisters, closes and clears it.
	 */
	private static SubAgentSession session;

	/**
	 * Index returned by session.register, or -1 when nothing is registered, in which case destroy
	 * does not call unregister.
	 */
	private static int sessionRegistrationIndex = -1;

	private static boolean sendTrapsToMasterAgents = false;

	private SnmpBaseAgent snmpAgent = null;

	/**
	 * True only between a successful init and the next destroy; a failed agent construction leaves
	 * it false.
	 */
	private static boolean initialized = false;

	private static boolean security_available;

	/**
	 * Event types whose EvListener is detached when no trap sink is configured and reattached
	 * otherwise.
	 */
	private static final String[] allEventTypes = {
		"WSP4001",
		"WSP4002",
		"WSP4003",
		"WSP4004",
		"WSP4005",
		"USR4005",
		"WSP5001",
		"WSP5002",
		"WSP5003",
		"WSP5004" };

	/**
	 * Filled by the first unregisterEvListener call with the types that held an EvListener at that
	 * moment; later calls only remove, so only these types can ever be reattached.
	 */
	private static Set registeredEventTypes = null;

	/**
	 * The EvListener captured by that first call; if several types hold one, the one from the last
	 * type checked in array order is kept.
	 */
	private static EventListener snmpEvListener = null;

	public static boolean sendTrapsToMasterAgents() {
		// only an AgentX subagent forwards traps to master agents
		if (SnmpModule.agentX != 3) {
			return false;
		} else {
			return SnmpModule.sendTrapsToMasterAgents;
		}
	}

	public static boolean isInitialized() {
		return SnmpModule.initialized;
	}

	/**
	 * Must run before init, which reads cfg, and a null configurable is ignored. Registering as a
	 * listener makes later configuration changes reach propertyChange; the narrowed Configuration
	 * is what init and the change handlers read, and its security flag is copied to the static
	 * field returned by getSecurity.
	 */
	public synchronized void load(Configurable configurable)
		throws WaspInternalException {
			if (configurable == null) {
				return;
			}
			configurable.addPropertyChangeListener(this);
			// expect configurable being an instance of Configuration
			this.cfg = (Configuration) configurable.narrow(Configuration.class);
			InitialReferencesRegistrar.addInitialReference(SNMP_MODULE_CONFIG_NAME, configurable.getName());
			SnmpModule.security_available = this.cfg.getSecurity();
	}

	 public final static boolean getSecurity() {
	     return security_available;
	 }

	/**
	 * Reads the module flags from cfg, then settles listener registration from the trap sinks
	 * before building the agent, so the listener state is set even if construction later fails. A
	 * missing snmpAgent element throws; a disabled module only detaches the listener. Construction
	 * errors are logged and swallowed, which leaves initialized false and skips the cold-start
	 * trap.
	 */
	public synchronized void init() throws WaspInternalException {
		EventManager.fireEvent(
			new LogEventServerLog(
				this.getClass().getName(),
				4000,
				"Starting SNMP module 1.0 build 22",
				null));

		this.enabled = this.cfg.getEnabled();
		this.sendColdStart = this.cfg.getSendColdStart();
		SnmpModule.agentX =
			AgentXMode.fromString(this.cfg.getAgentX());
		SnmpModule.sendTrapsToMasterAgents =
			this.cfg.getSendTrapsToMasterAgents();

		final SnmpAgent snmpAgentCfg = this.cfg.getSnmpAgent();
		if (snmpAgentCfg == null) {
			throw new WaspInternalException(
				"SNMP Agent configuration element <snmpAgent> not found");
		}

		final DefaultAgentConfig config = new SnmpConfig(snmpAgentCfg);
		if (!this.enabled) {
			EventManager.fireEvent(
				new LogEventServerLog(
					this.getClass().getName(),
					4000,
					"agent disabled",
					null));
			unregisterEvListener();
			return;
		}

		// hasTrapSink reloads the agent configuration before checking, so the decision reflects
		// the current settings.
		if (hasTrapSink(config) == true)
			registerEvListener();
		else
			unregisterEvListener();

		try {
			if (SnmpModule.agentX == 2) {
				// AgentX master agent
				this.snmpAgent = new AgentX(config, false);
			} else if (SnmpModule.agentX == 3) {
				// AgentX subagent connected to a remote master agent
				this.snmpAgent = new AgentX(config, true);

				final String host = config.getRemoteMasterAgentIpAddress();
				final int port = config.getRemoteMasterAgentPort();
				// Connects to the master at the configured address and port, then registers this
				// agent's subtree; a -1 result is only logged and the subagent keeps running
				// unregistered.
				session = ((AgentX) this.snmpAgent).connect(host, port);
				sessionRegistrationIndex =
					session.register(".1.3.6.1.4.1.19449.3.1");
				if (sessionRegistrationIndex == -1) {
					EventManager.fireEvent(
						new LogEventServerLog(
							this.getClass().getName(),
							2000,
							"SNMP AgentX subagent session registration failed",
							null));
				}
			} else {
				this.snmpAgent = new Agent(config);
			}
		} catch (Exception e) {
			EventManager.fireEvent(
				new LogEventServerLog(
					this.getClass().getName(),
					2000,
					new StringBuffer().append("init failed: ").append(e)
						.toString(),
					e));
			return;
		}

		// Reached only when an agent was built, so the cold-start trap is sent only after a
		// successful build.
		initialized = true;
		if (this.sendColdStart) {
			Agent.sendV2ColdStartTrap();
		}
	}

	/**
	 * Detaches the event listener even when the module is disabled. For an enabled module it then
	 * clears initialized and shuts down in reverse order of init: subagent registration, then
	 * session, then agent. An unregister failure is logged and the session is still closed, and
	 * each handle is reset so a later init starts fresh.
	 */
	public synchronized void destroy() {
		EventManager.fireEvent(
			new LogEventServerLog(
				this.getClass().getName(),
				4000,
				"Stopping SNMP module",
				null));
		unregisterEvListener();
		if (!this.enabled) {
			return;
		}
		initialized = false;
		if (session != null) {
			if (sessionRegistrationIndex != -1) {
				try {
					session.unregister(sessionRegistrationIndex);
				} catch (IOException e) {
					EventManager.fireEvent(
						new LogEventServerLog(
							this.getClass().getName(),
							3000,
							new StringBuffer()
								.append(
									"SNMP AgentX subagent session unregister failed: ")
								.append(e)
								.toString(),
							e));
				}
				sessionRegistrationIndex = -1;
			}
			session.close();
			session = null;
		}
		if (this.snmpAgent != null) {
			this.snmpAgent.stop();
			this.snmpAgent = null;
		}
	}

	/**
	 * A reload failure is logged but not rethrown, so the check falls back to the trap sinks
	 * already loaded. A null array counts as no sink; one or more sinks give true.
	 */
	private static boolean hasTrapSink(DefaultAgentConfig config) {
		try { // reload agent configuration
			config.reloadConfig();
		} catch (IOException e) {
			EventManager.fireEvent(
				new LogEventServerLog(
					SnmpModule.class.getName(),
					2000,
					new StringBuffer().append("cannot reload agent configuration: ").append(e)
						.toString(),
					e));
		}
		// check for defined trap sink
		final TrapSink[] trapSinks = config.getTrapSinks();
		return trapSinks != null && trapSinks.length > 0;
	}

	/**
	 * For each event type, removes only the first EvListener found because of the break, and any
	 * further ones stay attached. The very first call also records types and listener for later
	 * reattachment. For example, if only WSP4001 and WSP5002 held an EvListener at that time,
	 * registeredEventTypes becomes those two and snmpEvListener the one found on WSP5002.
	 */
	private void unregisterEvListener() {
		boolean remember = false;
		if (registeredEventTypes == null) {
			registeredEventTypes = new HashSet();
			remember = true;
		}
		for (int ei = 0; ei < allEventTypes.length; ei++) {
			final String eventType = allEventTypes[ei];
			final EventListener[] listeners =
				EventManager.getListeners(eventType);
			if (listeners == null) {
				continue;
			}
			for (int li = 0; li < listeners.length; li++) {
				final EventListener listener = listeners[li];
				if (listener == null || !(listener instanceof EvListener)) {
					continue;
				}
				if (remember) {
					snmpEvListener = listener;
					registeredEventTypes.add(eventType);
				}
				EventManager.removeListener(eventType, listener);
				break;
			}
		}
	}

	/**
	 * Does nothing until unregisterEvListener has captured a listener. For each recorded type it
	 * adds the captured listener only when no EvListener instance is attached, so repeated calls
	 * add no duplicates.
	 */
	private void registerEvListener() {
		if (registeredEventTypes == null || snmpEvListener == null) {
			return;
		}
		for (Iterator i = registeredEventTypes.iterator(); i.hasNext();) {
			final String eventType = (String) i.next();
			boolean alreadyRegistered = false;
			final EventListener[] listeners =
				EventManager.getListeners(eventType);
			if (listeners != null) {
				for (int li = 0; li < listeners.length; li++) {
					final EventListener listener = listeners[li];
					if (listener != null
						&& listener instanceof EvListener) {
						alreadyRegistered = true;
						break;
					}
				}
			}
			if (!alreadyRegistered) {
				EventManager.addListener(eventType, snmpEvListener);
			}
		}
	}

	/**
	 * A null name or new value means the whole configuration was reloaded, so the module restarts
	 * fully. Known names are handled one by one, and their new values must be a Boolean, or a
	 * String for agentX, or the cast fails. Any other property reloads only the running agent.
	 */
	public synchronized void propertyChange(PropertyChangeEvent evt) {
		final String name = evt.getPropertyName();
		final Object value = evt.getNewValue();
		// when global reload reinitialize the module
		if (name == null || value == null) {
			reinitializeModule();
			return;
		}
		// property specific reloads
		if (name.equals("enabled")) {
			final boolean enabled = ((Boolean) value).booleanValue();
			enabledChanged(enabled);
		} else if (name.equals("agentX")) {
			final String agentX = (String) value;
			agentXChanged(agentX);
		} else if (name.equals("sendColdStart")) {
			final boolean sendColdStart = ((Boolean) value).booleanValue();
			sendColdStartChanged(sendColdStart);
		} else if (name.equals("sendTrapsToMasterAgents")) {
			final boolean sendTrapsToMasterAgents =
				((Boolean) value).booleanValue();
			sendTrapsToMasterAgentsChanged(sendTrapsToMasterAgents);
		} else { // if not found, reinitialize agent
			reinitializeAgent();
		}
	}

	// reinitializes module (whole stop followed by whole start)
	private void reinitializeModule() {
		// The success message is logged whenever init returns, including when it returned early
		// for a disabled module or after a logged construction error.
		this.destroy();
		try {
			this.init();
			EventManager.fireEvent(
				new LogEventServerLog(
					this.getClass().getName(),
					4000,
					"SNMP module reinitialized due to configuration change.",
					null));
		} catch (WaspInternalException e) {
			EventManager.fireEvent(
				new LogEventServerLog(
					this.getClass().getName(),
					2000,
					new StringBuffer().append(
						"SNMP module reinitialization due to configuration "
							+ "change failed: ")
						.append(e)
						.toString(),
					e));
		}
	}

	// reinitializes module (just reload agent and reregister listener)
	private void reinitializeAgent() {
		// There is nothing to reload while disabled or after a failed init.
		if (!this.enabled || this.snmpAgent == null) {
			return;
		}
		try {
			// reload configuration
			final DefaultAgentConfig config = this.snmpAgent.getConfig();
			// The old port is read before reloadConfig so that a change can be detected; setPort
			// runs only when the port differs, for example 161 becoming 1161.
			final int oldPort = config.getPort();
			config.reloadConfig();
			// set agent port
			final int newPort = config.getPort();
			if (oldPort != newPort) {
				this.snmpAgent.setPort(newPort);
			}
			// reregister listener according new configuration
			if (hasTrapSink(config) == true)
				registerEvListener();
			else
				unregisterEvListener();
			EventManager.fireEvent(
				new LogEventServerLog(
					this.getClass().getName(),
					4000,
					"SNMP agent reinitialized due to configuration change.",
					null));
		} catch (IOException e) {
			EventManager.fireEvent(
				new LogEventServerLog(
					this.getClass().getName(),
					2000,
					new StringBuffer().append(
						"SNMP agent reinitialization due to configuration "
							+ "change failed: ")
						.append(e)
						.toString(),
					e));
		}
	}

	/**
	 * Acts only on an actual transition. Enabling calls init, which takes enabled from cfg rather
	 * than from this event's value. Disabling runs destroy while this.enabled is still true, so
	 * destroy does the full teardown instead of returning after the listener removal; the flag is
	 * cleared only afterwards.
	 */
	private void enabledChanged(boolean enabled) {
		if (enabled && !this.enabled) {
			try {
				this.init();
			} catch (WaspInternalException e) {
				EventManager.fireEvent(
					new LogEventServerLog(
						this.getClass().getName(),
						2000,
						new StringBuffer().append(
							"SNMP agent initialization failed: ")
							.append(e)
							.toString(),
						e));
			}
		} else if (!enabled && this.enabled) {
			this.destroy();
			this.enabled = false;
		}
	}

	/**
	 * The new mode is stored at once and sendTrapsToMasterAgents() sees it immediately; a running
	 * module is restarted, and that init reads the mode from cfg again.
	 */
	private void agentXChanged(String agentX) {
		SnmpModule.agentX =
			AgentXMode.fromString(agentX);
		if (this.enabled) {
			this.reinitializeModule();
		}
	}

	/**
	 * Takes effect at the next init, the only place the cold-start trap is sent.
	 */
	private void sendColdStartChanged(boolean sendColdStart) {
		this.sendColdStart = sendColdStart;
	}

	/**
	 * Read through the static sendTrapsToMasterAgents(), so the change applies without a restart.
	 */
	private void sendTrapsToMasterAgentsChanged(boolean sendTrapsToMasterAgents) {
		SnmpModule.sendTrapsToMasterAgents = sendTrapsToMasterAgents;
	}
}
