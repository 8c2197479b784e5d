package com.ixretia.wasp.admin.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.webservice.Registry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.snmp4j.PDU;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/** Jobs 2 and 3: GET, GETNEXT and SET over the agent's tree answer from the running server. */
class SnmpAgentTreeTest {
    private int port;

    @BeforeEach
    void start() throws Exception {
        Map<String, Object> ports = SnmpTestServer.ports("none");
        SnmpTestServer.start(ports);
        port = (Integer) ports.get("PORT");
    }

    @AfterEach
    void stop() {
        Wasp.destroy();
    }

    private VariableBinding next(String oid) throws Exception {
        return SnmpTestServer.request(port, "public", PDU.GETNEXT, new VariableBinding(SnmpTestServer.oid(oid))).get(0);
    }

    private String get(String oid) throws Exception {
        return SnmpTestServer.get(port, oid).toString();
    }

    @Test
    void getAndGetNextAnswerFromTheServer() throws Exception {
        // version, runtime and environment groups
        assertEquals("WASP", get(".2.2.8.0"));
        assertEquals(System.getProperty("java.version"), get(".2.2.5.0"));
        assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), get(".2.3.1.0"));
        VariableBinding firstProperty = next(".2.4.5");
        assertEquals(SnmpTestServer.oid(".2.4.5.1.1.1"), firstProperty.getOid());
        // the services table (read first: its rows are renewed when read, and the configured
        // service is published after the modules started), with the performance and throughput
        // rows of the same service
        VariableBinding path = next(".2.7.2.1.2");
        assertEquals("1", get(".2.7.1.0"));
        assertEquals(SnmpTestServer.oid(".2.7.2.1.2.1"), path.getOid());
        assertEquals("/snmp-test/echo", path.getVariable().toString());
        assertEquals("com.ixretia.wasp.admin.snmp.EchoService", get(".2.7.2.1.4.1"));
        assertEquals("0", get(".2.7.3.1.3.1"));
        assertEquals(SnmpTestServer.oid(".2.7.4.1.1.1"), next(".2.7.3.1.9.1").getOid());
        // security (providers table, updateable policy), JMS and packages groups
        assertEquals("SSL", get(".2.5.3.3.2.1.2.1"));
        assertEquals("org.ixretia.security.policy.AcceptingUpdateablePolicy", get(".2.5.3.5.1.0"));
        assertEquals("2", get(".2.5.4.8.5.0"));
        assertEquals("0", get(".2.6.2.0"));
        // objects the MIB names but no group serves, and the end of the tree
        assertEquals("noSuchObject", get(".3.1.1.0"));
        assertEquals("endOfMibView", next(".4").getVariable().toString());
        // a wrong community gets no answer
        assertNull(SnmpTestServer.request(port, "guess", PDU.GET, new VariableBinding(SnmpTestServer.oid(".2.2.8.0"))));
    }

    private PDU set(String community, String oid, int value) throws Exception {
        return SnmpTestServer.request(port, community, PDU.SET,
                new VariableBinding(SnmpTestServer.oid(oid), new Integer32(value)));
    }

    @Test
    void setOnControlColumnsEnablesResetsAndDisablesMonitoring() throws Exception {
        // the first request of a fresh agent: a SET on the performance table
        assertEquals(0, set("private", ".2.7.3.1.2.1", 1).getErrorStatus());
        assertEquals("1", get(".2.7.3.1.1.1"));
        assertEquals(1, Registry.getServiceEndpoint("/snmp-test/echo").getInterceptors().size());
        assertEquals(0, set("private", ".2.7.4.1.2.1", 1).getErrorStatus());
        assertEquals("1", get(".2.7.4.1.1.1"));
        assertEquals(2, Registry.getServiceEndpoint("/snmp-test/echo").getInterceptors().size());
        assertEquals(0, set("private", ".2.7.3.1.2.1", 2).getErrorStatus());
        assertEquals("1", get(".2.7.3.1.1.1"), "a reset keeps monitoring on");

        assertEquals(0, set("private", ".2.7.3.1.2.1", 3).getErrorStatus());
        assertEquals(0, set("private", ".2.7.4.1.2.1", 3).getErrorStatus());
        assertEquals("2", get(".2.7.3.1.1.1"));
        assertEquals(0, Registry.getServiceEndpoint("/snmp-test/echo").getInterceptors().size());
        // read-only columns, and the read community, cannot set
        assertEquals(PDU.notWritable, set("private", ".2.7.3.1.3.1", 1).getErrorStatus());
        assertNull(set("public", ".2.7.3.1.2.1", 1));
    }
}
