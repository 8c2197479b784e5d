package com.ixretia.wasp.admin.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixretia.wasp.admin.snmp.config.agent.Configuration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.ixretia.monitoring.EventListener;
import org.ixretia.monitoring.EventManager;
import org.ixretia.wasp.Wasp;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 1: the module starts the agent from its configuration and follows changes of it. */
class SnmpModuleTest {
    /** A view of the module's section that switches it on and off. */
    interface Switch {
        void setEnabled(boolean enabled);
    }

    private final List<String> errors = new ArrayList<>();
    private final EventListener errorLog = e -> {
        if (Integer.valueOf(2000).equals(e.getEventParameters().get("code")))
            errors.add((String) e.getEventParameters().get("message"));
    };

    @AfterEach
    void stop() {
        EventManager.removeListener("WSP4005", errorLog);
        Wasp.destroy();
    }

    @Test
    void plainAgentStartsOnConfiguredPortAndFollowsChanges() throws Exception {
        Map<String, Object> ports = SnmpTestServer.ports("none");
        SnmpTestServer.start(ports);
        int port = (Integer) ports.get("PORT");
        assertEquals("WASP", SnmpTestServer.get(port, ".2.2.8.0").toString());

        Configurable section = Configurator.getConfigurable("module", "snmp");
        int newPort = SnmpTestServer.freeUdpPort();
        ((Configuration) section.narrow(Configuration.class)).getSnmpAgent().getProperties()
                .setPort(String.valueOf(newPort));
        assertEquals("WASP", SnmpTestServer.get(newPort, ".2.2.8.0").toString());
        assertNull(SnmpTestServer.get(port, ".2.2.8.0"), "the old port no longer answers");

        Switch module = (Switch) section.narrow(Switch.class);
        module.setEnabled(false);
        assertFalse(SnmpModule.isInitialized());
        assertNull(SnmpTestServer.get(newPort, ".2.2.8.0"));
        module.setEnabled(true);
        assertEquals("WASP", SnmpTestServer.get(newPort, ".2.2.8.0").toString());
    }

    @Test
    void agentXSubagentRegistersWithMasterOnce() throws Exception {
        Map<String, Object> ports = SnmpTestServer.ports("master");
        SnmpTestServer.start(ports);
        // the master also answers SNMP on the configured port
        assertEquals("WASP", SnmpTestServer.get((Integer) ports.get("PORT"), ".2.2.8.0").toString());
        EventManager.addListener("WSP4005", errorLog);

        SnmpModule first = new SnmpModule();
        first.load(Configurator.getConfigurable("snmpSubagent", "sub"));
        first.init();
        assertTrue(SnmpModule.isInitialized());
        assertEquals(List.of(), errors);

        // the master refuses a second registration of the same subtree
        SnmpModule second = new SnmpModule();
        second.load(Configurator.getConfigurable("snmpSubagent", "sub"));
        second.init();
        assertEquals(List.of("SNMP AgentX subagent session registration failed"), errors);
        second.destroy();
        first.destroy();
    }
}
