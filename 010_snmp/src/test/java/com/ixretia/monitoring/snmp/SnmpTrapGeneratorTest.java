/*
 * Starts the server with a trap generator configuration whose target port is a local UDP listener,
 * then decodes the received datagram as an SNMPv1 trap and checks its enterprise, trap numbers and
 * single variable binding. A second test delays the server-start event, fires another event, and
 * expects nothing to arrive before the socket timeout. Each test starts the server through start
 * and stops it with the listener in stop.
 */
package com.ixretia.monitoring.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.ixretia.monitoring.Event;
import org.ixretia.monitoring.EventManager;
import org.ixretia.wasp.Wasp;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import uk.co.westhawk.snmp.stack.SnmpContext;
import uk.co.westhawk.snmp.stack.TrapPduv1;
import uk.co.westhawk.snmp.stack.varbind;

/**
 * Job 6: the trap generator, started by the server as an event listener from its configuration,
 * sends an SNMPv1 trap for a configured event to a trap listener on a loopback port. The trap is decoded with
 * Westhawk.
 */
class SnmpTrapGeneratorTest {
    /**
     * Bound per test to an ephemeral loopback port; its port is written into the configuration.
     */
    private DatagramSocket listener;

    /** Starts the server; it fires the server-start event itself unless delayed. */
    private void start(boolean delayed) throws Exception {
        // Port 0 lets the system choose a free port.
        listener = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // Receive gives up after 5 seconds with SocketTimeoutException.
        listener.setSoTimeout(5000);
        // Read relative to the working directory, with @PORT@ replaced by the listener's port.
        String config = new String(Files.readAllBytes(Paths.get("010_snmp/src/test/resources/snmp-trap-generator.xml")),
                StandardCharsets.UTF_8).replace("@PORT@", String.valueOf(listener.getLocalPort()));
        Path file = Files.createTempFile("snmp-trap-generator", ".xml");
        Files.write(file, config.getBytes(StandardCharsets.UTF_8));
        try {
            Map props = new HashMap();
            props.put("wasp.config", file.toAbsolutePath().toString());
            if (delayed)
                props.put("start.event.delayed", "yes");
            // The temporary file is deleted once init returns, so the configuration must be read
            // during init.
            Wasp.init(props);
        } finally {
            Files.delete(file);
        }
    }

    @AfterEach
    void stop() {
        // Runs after each test so the next one can start the server again.
        Wasp.destroy();
        listener.close();
    }

    private byte[] receive() throws Exception {
        DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
        listener.receive(p);
        // Only the received bytes are returned, not the rest of the 4096-byte buffer.
        return Arrays.copyOf(p.getData(), p.getLength());
    }

    @Test
    void sendsV1TrapForConfiguredEvent() throws Exception {
        // Not delayed, so the server's own start event triggers the trap.
        start(false);

        SnmpContext decoder = new SnmpContext("127.0.0.1", listener.getLocalPort());
        // The community set here must match the one the generator sends for the trap to be
        // decoded.
        decoder.setCommunity("monitor");
        try {
            TrapPduv1 trap = (TrapPduv1) decoder.processIncomingTrap(receive());
            assertEquals("1.3.6.1.4.1.19449.9", trap.getEnterprise());
            assertEquals(6, trap.getGenericTrap());
            assertEquals(2, trap.getSpecificTrap());
            // only the parameter that the event carries is sent
            varbind[] vars = trap.getResponseVarbinds();
            // Exactly one binding, the event's parameter, is expected.
            assertEquals(1, vars.length);
            assertEquals("1.3.6.1.4.1.19449.9.1", vars[0].getOid().toString());
            assertEquals("core", vars[0].getValue().toString());
        } finally {
            decoder.destroy();
        }
    }

    @Test
    void eventWithEmptyTrapNameSendsNothing() throws Exception {
        // Delayed, so no start event is sent and any datagram could only come from the event fired
        // next.
        start(true);
        EventManager.fireEvent(new Event("USR4005"));
        // Receive times out after 5 seconds, which passes the test when nothing was sent.
        assertThrows(SocketTimeoutException.class, this::receive);
    }
}
