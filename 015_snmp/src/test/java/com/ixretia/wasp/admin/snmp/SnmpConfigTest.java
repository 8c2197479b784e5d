/*
 * Checks that SnmpConfig, built over the agent element of the "snmp" module's configuration, reads
 * the agent's port, communities and trap sinks, and writes additions and removals of sinks, views,
 * groups, users and proxies back to that element. The test starts the server through
 * SnmpTestServer with fresh loopback ports. After each change it compares what SnmpConfig returns
 * with what the configuration element holds. Secrets are checked both ways: stored values carry
 * the "encrypted:" prefix, while SnmpConfig's user listing returns the plain password.
 */
package com.ixretia.wasp.admin.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ireasoning.protocol.snmp.ProxyEntry;
import com.ireasoning.protocol.snmp.SnmpOID;
import com.ireasoning.protocol.snmp.TrapSink;
import com.ixretia.wasp.admin.snmp.config.agent.Configuration;
import com.ixretia.wasp.admin.snmp.config.agent.SnmpAgent;
import com.ixretia.wasp.admin.snmp.config.agent.SnmpConfig;
import java.util.HashMap;
import java.util.Map;
import org.garnetor.config.Configurator;
import org.ixretia.wasp.Wasp;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 4: SnmpConfig turns the agent configuration into the agent's settings, and writes back. */
class SnmpConfigTest {
    /**
     * Runs after the test even when an assertion fails, so a later Wasp.init does not meet a
     * server that is still running.
     */
    @AfterEach
    void stop() {
        Wasp.destroy();
    }

    /**
     * Builds a map from alternating keys and values, e.g. map("a", "1", "b", "2") gives {a=1,
     * b=2}; the arguments must come in pairs, since an odd count makes keyValues[i + 1] run past
     * the end.
     */
    private static Map<String, String> map(String... keyValues) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2)
            m.put(keyValues[i], keyValues[i + 1]);
        return m;
    }

    /**
     * Treats a null array as empty, so the emptiness check holds whether a getter returns null or
     * an empty array once all elements are gone.
     */
    private static int count(Object[] elements) {
        return elements == null ? 0 : elements.length;
    }

    @Test
    void readsSettingsAndWritesBackSinksViewsGroupsUsersAndProxies() throws Exception {
        Map<String, Object> ports = SnmpTestServer.ports("none");
        SnmpTestServer.start(ports);
        // Reads the agent element through the module's Configuration view; the later assertions
        // inspect this same object to see what SnmpConfig stored.
        SnmpAgent agent = ((Configuration) Configurator.getConfigurable("module", "snmp")
                .narrow(Configuration.class)).getSnmpAgent();
        SnmpConfig config = new SnmpConfig(agent);
        // Loads the settings from the agent element before any getter is asked.
        config.reloadConfig();
        // The expected port is the free UDP port that SnmpTestServer.ports put in place of @PORT@
        // in the configuration.
        assertEquals(ports.get("PORT"), config.getPort());
        assertEquals("private", config.getWriteCommunity());
        TrapSink[] sinks = config.getTrapSinks();
        assertEquals(1, sinks.length);
        assertEquals("traps", sinks[0].getCommunity());
        // plain secrets of the configuration are stored encrypted once read
        assertTrue(agent.getProperties().getReadCommunity().startsWith("encrypted:"));
        assertTrue(agent.getTrapSink()[0].getCommunity().startsWith("encrypted:"));

        // The values are given as strings, as from a form; the sink stored at index 1 then reports
        // version 1 as an int.
        config.addTrapSink(map("hostname", "localhost", "port", "1162", "version", "1", "community", "v1"));
        assertEquals(2, config.getTrapSinks().length);
        assertEquals(1, config.getTrapSinks()[1].getVersion());
        assertTrue(agent.getTrapSink()[1].getCommunity().startsWith("encrypted:"));
        // Removal is by hostname, port and version; reloadConfig then reads the element again, so
        // a count of 1 shows that the removal reached the configuration.
        config.removeTrapSink("localhost", 1162, 1);
        config.reloadConfig();
        assertEquals(1, config.getTrapSinks().length);

        // The group names the view and the user names the group, so they are added view first and
        // removed user first.
        config.addView(map("name", "all", "type", "included", "subTree", ".1"));
        config.addGroup(map("name", "admins", "readView", "all"));
        config.addUser(map("name", "ops", "auth", "MD5", "authPassword", "secret12", "group", "admins"));
        assertEquals(".1", agent.getView()[0].getSubTree());
        assertEquals("all", agent.getGroup()[0].getReadView());
        assertTrue(agent.getUser()[0].getAuthPassword().startsWith("encrypted:"));
        // The element holds the password encrypted, while getUsers returns each user as a map with
        // the plain "secret12".
        assertEquals("secret12", config.getUsers()[0].get("authPassword"));
        config.removeUser("ops");
        config.removeGroup("admins");
        config.removeView("all");
        // Summing the three counts checks with one assertion that users, groups and views are all
        // gone.
        assertEquals(0, count(agent.getUser()) + count(agent.getGroup()) + count(agent.getView()));

        // ProxyEntry is built from a string map of its fields; the same object is later passed to
        // removeProxy.
        ProxyEntry proxy = new ProxyEntry(map("ipAddress", "127.0.0.1", "port", "1161", "included", "true",
                "subTree", ".1.3.6.1.2", "readCommunity", "pub"));
        config.addProxy(proxy);
        assertEquals("127.0.0.1", agent.getProxy()[0].getIpAddress());
        assertTrue(agent.getProxy()[0].getReadCommunity().startsWith("encrypted:"));
        config.removeProxy(proxy);
        assertEquals(0, count(agent.getProxy()));

        // settings the agent changes go to the configuration too
        config.setEngineID("engine-1");
        // Setting the engine ID and the system object ID through SnmpConfig also writes them to
        // the agent's properties.
        config.setSysObjectID(new SnmpOID(".1.3.6.1.4.1.19449"));
        assertEquals("engine-1", agent.getProperties().getEngineID());
        // The stored object ID loses its leading dot: ".1.3.6.1.4.1.19449" is read back as
        // "1.3.6.1.4.1.19449".
        assertEquals("1.3.6.1.4.1.19449", agent.getProperties().getSystemSysObjectID());
    }
}
