/*
 * Checks trap sending end to end. UDP listeners opened on loopback ports before the server starts
 * catch the coldStart trap. A second sink is then added through the admin service, and both sinks
 * get the trap raised by disabling a service instance. listen keeps each Snmp session it opens in
 * sinks, so stop can close them after the server is destroyed. Last, the test shows the module
 * detaching its EvListener from "WSP4003" events when no sink remains and attaching it again when
 * a sink returns.
 */
package com.ixretia.wasp.admin.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixretia.wasp.admin.snmp.config.agent.Configuration;
import com.ixretia.wasp.admin.snmp.config.agent.TrapSink;
import com.ixretia.wasp.admin.snmp.events.EvListener;
import com.ixretia.wasp.mgmt.AdminServiceImpl;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.garnetor.config.Configurator;
import org.ixretia.monitoring.EventListener;
import org.ixretia.monitoring.EventManager;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.admin.ServiceInstance;
import org.ixretia.wasp.mgmt.AdminService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Job 5: the coldStart trap at start, and server events sent as traps to the configured sinks. */
class SnmpTrapsTest {
    /**
     * The binding under this OID is read from each received trap and compared with the expected
     * trap OID.
     */
    private static final OID TRAP_OID = new OID("1.3.6.1.6.3.1.1.4.1.0");
    private final List<Snmp> sinks = new ArrayList<>();

    @AfterEach
    void stop() throws Exception {
        // Stops the server first, then closes every listener that listen opened.
        Wasp.destroy();
        for (Snmp sink : sinks)
            sink.close();
    }

    /** A trap listener on the loopback port; the traps it receives go to the queue. */
    private BlockingQueue<CommandResponderEvent<?>> listen(Object port) throws Exception {
        BlockingQueue<CommandResponderEvent<?>> traps = new LinkedBlockingQueue<>();
        Snmp sink = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port)));
        // Every PDU received is queued; snmp4j calls the responder on its listening thread, and
        // the LinkedBlockingQueue hands each event over to the test thread.
        sink.addCommandResponder(traps::add);
        sink.listen();
        sinks.add(sink);
        return traps;
    }

    private static PDU nextTrap(BlockingQueue<CommandResponderEvent<?>> traps, String community) throws Exception {
        // poll returns null after five seconds without a trap, and assertNotNull turns that into a
        // failure saying so.
        CommandResponderEvent<?> e = traps.poll(5, TimeUnit.SECONDS);
        assertNotNull(e, "no trap received");
        // For a community-based trap the security name holds the community, so this tells which
        // sink configuration the trap was sent for.
        assertEquals(community, new String(e.getSecurityName()));
        return e.getPDU();
    }

    private static boolean evListenerAttached(String type) {
        // getListeners may give null when nothing is registered; the loop condition covers that,
        // and the method then returns false.
        EventListener[] listeners = EventManager.getListeners(type);
        for (int i = 0; listeners != null && i < listeners.length; i++)
            if (listeners[i] instanceof EvListener)
                return true;
        return false;
    }

    @Test
    void coldStartAndEventTrapsGoToTheSinks() throws Exception {
        Map<String, Object> ports = SnmpTestServer.ports("none");
        // The listener is opened before start, so the coldStart trap sent while the server starts
        // is not lost.
        BlockingQueue<CommandResponderEvent<?>> traps = listen(ports.get("TRAPPORT"));
        SnmpTestServer.start(ports);

        PDU coldStart = nextTrap(traps, "traps");
        assertEquals(PDU.TRAP, coldStart.getType());
        assertEquals("1.3.6.1.6.3.1.1.5.1", coldStart.getVariable(TRAP_OID).toString());

        // a second trap sink added through the admin service is stored encrypted in the agent's element
        AdminService admin = AdminServiceImpl.getApiInstance();
        // The SnmpAgent view returns an element whose "snmpAgent" child is edited in place and
        // then written back whole.
        Element agent = (Element) admin.getPreferences(SnmpModuleTest.prefs("SnmpAgent"))
                .getElementsByTagName("snmpAgent").item(0);
        int port2 = SnmpTestServer.freeUdpPort();
        BlockingQueue<CommandResponderEvent<?>> traps2 = listen(port2);
        // appendChild returns the new node, so added is the trapSink element now inside agent; it
        // is kept so it can be appended again at the end.
        Element added = (Element) agent.appendChild(agent.getOwnerDocument().createElement("trapSink"));
        added.setAttribute("hostname", "127.0.0.1");
        added.setAttribute("port", String.valueOf(port2));
        added.setAttribute("community", "added");
        admin.setPreferences(SnmpModuleTest.prefs("SnmpAgent"), agent);
        TrapSink[] stored = ((Configuration) Configurator.getConfigurable("module", "snmp")
                .narrow(Configuration.class)).getSnmpAgent().getTrapSink();
        assertEquals(2, stored.length);
        // The plain community "added" is stored encrypted, at index 1 after the sink from the
        // configuration file.
        assertTrue(stored[1].getCommunity().startsWith("encrypted:"));

        // disabling the service through the admin service sends its trap to both sinks
        admin.disableServiceInstance(new ServiceInstance("", "", "/snmp-test/echo"));
        // Each sink's queue is polled separately and checked for its own community, so the order
        // in which the two traps arrive does not matter.
        for (PDU trap : new PDU[] {nextTrap(traps, "traps"), nextTrap(traps2, "added")}) {
            assertEquals("1.3.6.1.4.1.19449.3.1.3.0.4", trap.getVariable(TRAP_OID).toString());
            assertEquals("/snmp-test/echo", trap.getVariable(SnmpTestServer.oid(".3.1.8.0")).toString());
            assertEquals("WSP4003", trap.getVariable(SnmpTestServer.oid(".3.1.6.0")).toString());
        }

        // without a trap sink the module detaches the event listener, and attaches it again
        NodeList old = agent.getElementsByTagName("trapSink");
        // The NodeList from getElementsByTagName is live, so removing item(0) shrinks it and the
        // loop ends when no trapSink remains.
        while (old.getLength() > 0)
            agent.removeChild(old.item(0));
        admin.setPreferences(SnmpModuleTest.prefs("SnmpAgent"), agent);
        // With no sink left, no EvListener is registered for "WSP4003", the event code carried in
        // the disable trap above.
        assertFalse(evListenerAttached("WSP4003"));
        // Appending added again gives the agent one sink, and writing the preferences back
        // attaches the listener again.
        agent.appendChild(added);
        admin.setPreferences(SnmpModuleTest.prefs("SnmpAgent"), agent);
        assertTrue(evListenerAttached("WSP4003"));
    }
}
