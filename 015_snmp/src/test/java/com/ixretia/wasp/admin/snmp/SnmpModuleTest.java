/*
 * Runs the SNMP module inside a server and checks two cases. A plain agent answers GETs on its
 * configured UDP port, moves to a new port, and stops and restarts when its preferences change
 * through the admin service. An AgentX subagent registers once with a master. Errors are caught by
 * errorLog, a listener on "WSP4005" events that keeps the message of each event whose code
 * parameter is 2000. JUnit creates a new instance for each test, so the error list starts empty
 * each time.
 */
package com.ixretia.wasp.admin.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixretia.wasp.mgmt.AdminServiceImpl;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.garnetor.config.Configurator;
import org.ixretia.monitoring.EventListener;
import org.ixretia.monitoring.EventManager;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.mgmt.AdminService;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** Job 1: the module starts the agent from its configuration and follows changes of it. */
class SnmpModuleTest {
    /** The module's preference set in the admin service, through the given view of its configuration. */
    static PrefsMetadata prefs(String view) {
        // The last argument names the configuration view used to read or write the preferences;
        // e.g. prefs("Properties") gives "com.ixretia.wasp.admin.snmp.config.agent.Properties".
        return new PrefsMetadata("snmp", "module", "snmp", "com.ixretia.wasp.admin.snmp.config.agent." + view);
    }

    private final List<String> errors = new ArrayList<>();
    /**
     * Integer.valueOf(2000).equals(...) is false for a missing code or one of another type, so
     * such events are skipped without a NullPointerException.
     */
    private final EventListener errorLog = e -> {
        if (Integer.valueOf(2000).equals(e.getEventParameters().get("code")))
            errors.add((String) e.getEventParameters().get("message"));
    };

    @AfterEach
    void stop() {
        // Detaches errorLog before the server stops; the plain-agent test never attached it.
        EventManager.removeListener("WSP4005", errorLog);
        Wasp.destroy();
    }

    @Test
    void plainAgentStartsOnConfiguredPortAndFollowsChanges() throws Exception {
        Map<String, Object> ports = SnmpTestServer.ports("none");
        SnmpTestServer.start(ports);
        int port = (Integer) ports.get("PORT");
        // ".2.2.8.0" is relative: SnmpTestServer.get puts its base OID E in front of any string
        // that starts with a dot.
        assertEquals("WASP", SnmpTestServer.get(port, ".2.2.8.0").toString());

        // the admin service's preferences: read, change, write back
        AdminService admin = AdminServiceImpl.getApiInstance();
        // Reads the whole module element through the Configuration view; its "properties" child is
        // then edited and written back through the Properties view.
        Element module = admin.getPreferences(prefs("Configuration"));
        Element properties = (Element) module.getElementsByTagName("properties").item(0);
        // A fresh free port, so the GET below answers only if the agent has rebound to it.
        int newPort = SnmpTestServer.freeUdpPort();
        properties.setAttribute("port", String.valueOf(newPort));
        admin.setPreferences(prefs("Properties"), properties);
        assertEquals("WASP", SnmpTestServer.get(newPort, ".2.2.8.0").toString());
        // get returns null when the request times out, after 1500 ms with no retry.
        assertNull(SnmpTestServer.get(port, ".2.2.8.0"), "the old port no longer answers");

        // The same module element, whose properties child now holds the new port, is written back
        // with enabled false and then true, so the restarted agent is expected on newPort.
        module.setAttribute("enabled", "false");
        admin.setPreferences(prefs("Configuration"), module);
        assertFalse(SnmpModule.isInitialized());
        assertNull(SnmpTestServer.get(newPort, ".2.2.8.0"));
        module.setAttribute("enabled", "true");
        admin.setPreferences(prefs("Configuration"), module);
        assertEquals("WASP", SnmpTestServer.get(newPort, ".2.2.8.0").toString());
    }

    @Test
    void agentXSubagentRegistersWithMasterOnce() throws Exception {
        Map<String, Object> ports = SnmpTestServer.ports("master");
        SnmpTestServer.start(ports);
        // the master also answers SNMP on the configured port
        assertEquals("WASP", SnmpTestServer.get((Integer) ports.get("PORT"), ".2.2.8.0").toString());
        // The listener is attached only after the server has started, so errors during the
        // master's own start are not counted.
        EventManager.addListener("WSP4005", errorLog);

        // Two SnmpModule instances loaded from the same "snmpSubagent"/"sub" configuration ask to
        // register the same subtree.
        SnmpModule first = new SnmpModule();
        first.load(Configurator.getConfigurable("snmpSubagent", "sub"));
        first.init();
        assertTrue(SnmpModule.isInitialized());
        // No event with code 2000 arrived, so the first registration went through.
        assertEquals(List.of(), errors);

        // the master refuses a second registration of the same subtree
        SnmpModule second = new SnmpModule();
        second.load(Configurator.getConfigurable("snmpSubagent", "sub"));
        second.init();
        // Exactly one error message, from the second module's refused registration.
        assertEquals(List.of("SNMP AgentX subagent session registration failed"), errors);
        // Both modules are destroyed, the second first, before stop calls Wasp.destroy.
        second.destroy();
        first.destroy();
    }
}
