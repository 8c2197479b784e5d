package com.ixretia.wasp.admin.snmp;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import org.ixretia.wasp.Wasp;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/** Starts the server with the SNMP test configuration, and asks its agent over loopback UDP. */
final class SnmpTestServer {
    static final String E = "1.3.6.1.4.1.19449.3.1";

    private SnmpTestServer() {
    }

    static int freeUdpPort() throws IOException {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    static int freeTcpPort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Free loopback ports for the agent (PORT), its trap sink (TRAPPORT) and AgentX (MASTERPORT). */
    static Map<String, Object> ports(String agentX) throws IOException {
        Map<String, Object> values = new HashMap<>();
        values.put("PORT", freeUdpPort());
        values.put("TRAPPORT", freeUdpPort());
        values.put("MASTERPORT", freeTcpPort());
        values.put("AGENTX", agentX);
        return values;
    }

    /** Starts the server; values replace @KEY@ in the configuration. */
    static void start(Map<String, Object> values) throws Exception {
        String config = new String(Files.readAllBytes(Paths.get("015_snmp/src/test/resources/snmp-server.xml")),
                StandardCharsets.UTF_8);
        for (Map.Entry<String, Object> v : values.entrySet())
            config = config.replace("@" + v.getKey() + "@", String.valueOf(v.getValue()));
        Path file = Files.createTempFile("snmp-server", ".xml");
        Files.write(file, config.getBytes(StandardCharsets.UTF_8));
        file.toFile().deleteOnExit();
        Map props = new HashMap();
        props.put("wasp.config", file.toAbsolutePath().toString());
        props.put("start.event.delayed", "yes");
        Wasp.init(props);
    }

    /** Sends one request to the agent at the port and returns the response, or null on time-out. */
    static PDU request(int port, String community, int type, VariableBinding... vbs) throws IOException {
        try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping())) {
            snmp.listen();
            CommunityTarget<UdpAddress> target = new CommunityTarget<>(new UdpAddress("127.0.0.1/" + port),
                    new OctetString(community));
            target.setVersion(SnmpConstants.version2c);
            target.setTimeout(1500);
            target.setRetries(0);
            PDU pdu = new PDU();
            pdu.setType(type);
            for (VariableBinding vb : vbs)
                pdu.add(vb);
            ResponseEvent<UdpAddress> r = snmp.send(pdu, target);
            return r.getResponse();
        }
    }

    /** The value of a GET of the OID (relative to E when it starts with a dot), or null on time-out. */
    static Variable get(int port, String oid) throws IOException {
        PDU r = request(port, "public", PDU.GET, new VariableBinding(oid(oid)));
        return r == null ? null : r.get(0).getVariable();
    }

    static OID oid(String oid) {
        return new OID(oid.startsWith(".") ? E + oid : oid);
    }
}
