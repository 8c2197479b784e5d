package com.ixretia.wasp.admin.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixretia.wasp.admin.snmp.config.agent.Configuration;
import com.ixretia.wasp.admin.snmp.config.agent.SnmpAgent;
import com.ixretia.wasp.admin.snmp.config.agent.SnmpConfig;
import com.ixretia.wasp.admin.snmp.config.agent.TrapSink;
import com.ixretia.wasp.admin.snmp.events.EvListener;
import com.ixretia.wasp.monitoring.events.WaspLogEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.garnetor.config.Configurator;
import org.ixretia.monitoring.EventListener;
import org.ixretia.monitoring.EventManager;
import org.ixretia.wasp.Wasp;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/** Job 5: the coldStart trap at start, and server events sent as traps to the configured sink. */
class SnmpTrapsTest {
    private static final OID TRAP_OID = new OID("1.3.6.1.6.3.1.1.4.1.0");
    private Snmp sink;
    private final BlockingQueue<CommandResponderEvent<?>> traps = new LinkedBlockingQueue<>();

    @AfterEach
    void stop() throws Exception {
        Wasp.destroy();
        if (sink != null)
            sink.close();
    }

    private PDU nextTrap() throws InterruptedException {
        CommandResponderEvent<?> e = traps.poll(5, TimeUnit.SECONDS);
        assertNotNull(e, "no trap received");
        assertEquals("traps", new String(e.getSecurityName()));
        return e.getPDU();
    }

    private static boolean evListenerAttached(String type) {
        EventListener[] listeners = EventManager.getListeners(type);
        for (int i = 0; listeners != null && i < listeners.length; i++)
            if (listeners[i] instanceof EvListener)
                return true;
        return false;
    }

    @Test
    void coldStartAndEventTrapsGoToTheSink() throws Exception {
        Map<String, Object> ports = SnmpTestServer.ports("none");
        sink = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + ports.get("TRAPPORT"))));
        sink.addCommandResponder(traps::add);
        sink.listen();
        SnmpTestServer.start(ports);

        PDU coldStart = nextTrap();
        assertEquals(PDU.TRAP, coldStart.getType());
        assertEquals("1.3.6.1.6.3.1.1.5.1", coldStart.getVariable(TRAP_OID).toString());

        WaspLogEvent event = new WaspLogEvent("WSP4003");
        event.getEventParameters().put("service", "/snmp-test/echo");
        EventManager.fireEvent(event);
        PDU trap = nextTrap();
        assertEquals("1.3.6.1.4.1.19449.3.1.3.0.4", trap.getVariable(TRAP_OID).toString());
        assertEquals("/snmp-test/echo", trap.getVariable(SnmpTestServer.oid(".3.1.8.0")).toString());
        assertEquals("WSP4003", trap.getVariable(SnmpTestServer.oid(".3.1.6.0")).toString());

        // without a trap sink the module detaches the event listener, and attaches it again
        SnmpAgent agent = ((Configuration) Configurator.getConfigurable("module", "snmp")
                .narrow(Configuration.class)).getSnmpAgent();
        agent.setTrapSink(new TrapSink[0]);
        assertFalse(evListenerAttached("WSP4003"));
        Map<String, String> sinkAttrs = new HashMap<>();
        sinkAttrs.put("hostname", "127.0.0.1");
        sinkAttrs.put("port", String.valueOf(ports.get("TRAPPORT")));
        sinkAttrs.put("community", "traps");
        new SnmpConfig(agent).addTrapSink(sinkAttrs);
        assertTrue(evListenerAttached("WSP4003"));
    }
}
