/*
 * Walks the MIB's OID tree and gathers one OID for each MBean name found on its nodes. It then
 * creates each named class of this package by reflection and registers it with the MBean server,
 * creating the two FIRST tables before the rest. Created MBeans go into the static mbeans map,
 * which the typed getters read. Their ObjectNames go into registered, so unregisterMBeans removes
 * exactly what was registered. registerMBeans unregisters first on every call, so a second call
 * replaces the MBeans instead of duplicating them.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Creates and registers the MBeans that serve the agent's MIB: each group and table class of this
 * package that a node of the tree names ("Wasp:name=&lt;class&gt;,noPdu=true"). Groups get the OID
 * of their group node, tables the OID of their table node. Nodes naming a class that does not
 * exist have no MBean, so the agent answers noSuchObject for them.
 */
public class AgentMib {

    /** Created first: WaspServicesTable reads them while it is built. */
    private static final String[] FIRST = {"WaspServicesPerformanceTable", "WaspServicesThroughputTable"};

    /**
     * MBean objects keyed by class simple name. The getters return null for a name that has no
     * class or has not been created yet.
     */
    private static final Map mbeans = new HashMap();
    /**
     * The ObjectNames that were actually registered, in order; only these are unregistered.
     */
    private static final List registered = new ArrayList();
    /**
     * The server from the last registerMBeans call, which unregisterMBeans uses. It is only read
     * when registered is non-empty, so it is null-free by then.
     */
    private static MBeanServer server;

    public static synchronized void registerMBeans(MBeanServer mbeanServer, OIDTreeNode root) throws SnmpException {
        // Runs while server still holds the previous server, so the old MBeans are removed from
        // the server they were registered with.
        unregisterMBeans();
        server = mbeanServer;
        // The LinkedHashMap keeps tree order, so the remaining MBeans are created in the order in
        // which each name's first node appears.
        Map oids = new LinkedHashMap();
        collect(root, oids);
        for (int i = 0; i < FIRST.length; i++) {
            if (oids.containsKey(FIRST[i])) {
                // remove takes the entry out of the map so that the loop below does not create the
                // same MBean a second time.
                create(FIRST[i], (String) oids.remove(FIRST[i]), root);
            }
        }
        // An exception here stops creation partway. The MBeans already registered stay in
        // registered and are removed by the next call.
        for (java.util.Iterator i = oids.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            create((String) e.getKey(), (String) e.getValue(), root);
        }
    }

    private static void collect(OIDTreeNode node, Map oids) throws SnmpException {
        // Only nodes that carry an MBean name contribute, but the walk still descends into the
        // children of every node.
        if (node.getObjectName() != null) {
            try {
                // Only the name key of the ObjectName is used, so Wasp:name=WaspThreadsTable gives
                // WaspThreadsTable.
                String name = new ObjectName(node.getObjectName()).getKeyProperty("name");
                // A table node gives its own OID. Any other node gives its parent's OID.
                String oid = node.isTableNode() ? node.getOID() : node.getParent().getOID();
                // The first node seen for a name wins, and later nodes with the same name add
                // nothing.
                if (!oids.containsKey(name)) {
                    oids.put(name, oid);
                }
            } catch (Exception e) {
                // Any failure in parsing the name, such as a malformed ObjectName, is rethrown as
                // SnmpException together with the node's name.
                throw new SnmpException("Bad MBean name " + node.getObjectName() + ": " + e);
            }
        }
        for (int i = 0; i < node.getChildren().size(); i++) {
            collect(node.getChildren().get(i), oids);
        }
    }

    private static void create(String name, String oid, OIDTreeNode root) throws SnmpException {
        Class c;
        try {
            // The class is looked up by its simple name in this package, so the name in the MIB
            // must match a class name exactly.
            c = Class.forName(AgentMib.class.getPackage().getName() + "." + name);
        } catch (ClassNotFoundException e) {
            return; // named by the MIB, not served by this agent
        }
        try {
            // Every served class needs a public constructor that takes the tree root, its OID and
            // an Object array, which is passed null here.
            Object mbean = c.getConstructor(new Class[] {OIDTreeNode.class, String.class, Object[].class})
                .newInstance(new Object[] {root, oid, null});
            mbeans.put(name, mbean);
            // The registered name adds noPdu=true to the name key, for example
            // Wasp:name=WaspThreadsTable,noPdu=true.
            ObjectName on = new ObjectName("Wasp:name=" + name + ",noPdu=true");
            server.registerMBean(mbean, on);
            registered.add(on);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new SnmpException("Cannot create MBean " + name + ": " + e.getCause());
        } catch (Exception e) {
            throw new SnmpException("Cannot register MBean " + name + ": " + e);
        }
    }

    public static synchronized void unregisterMBeans() {
        // Each unregister failure is ignored, so one missing MBean does not keep the others
        // registered. Both collections are cleared afterwards.
        for (int i = 0; i < registered.size(); i++) {
            try {
                server.unregisterMBean((ObjectName) registered.get(i));
            } catch (Exception e) {
                // already gone
            }
        }
        registered.clear();
        mbeans.clear();
    }

    /**
     * Each typed getter returns the MBean of its class, or null. The cast matches because every
     * key is the simple name of the class that was created for it.
     */
    public static WaspThreadsTable getWaspThreadsTable() {
        return (WaspThreadsTable) mbeans.get("WaspThreadsTable");
    }

    public static WaspSystemPropertiesTable getWaspSystemPropertiesTable() {
        return (WaspSystemPropertiesTable) mbeans.get("WaspSystemPropertiesTable");
    }

    public static WaspAccessCtrlPropertiesTable getWaspAccessCtrlPropertiesTable() {
        return (WaspAccessCtrlPropertiesTable) mbeans.get("WaspAccessCtrlPropertiesTable");
    }

    public static WaspSecPropertiesTable getWaspSecPropertiesTable() {
        return (WaspSecPropertiesTable) mbeans.get("WaspSecPropertiesTable");
    }

    public static WaspSecProvidersTable getWaspSecProvidersTable() {
        return (WaspSecProvidersTable) mbeans.get("WaspSecProvidersTable");
    }

    public static WaspSecAcceptingProvidersTable getWaspSecAcceptingProvidersTable() {
        return (WaspSecAcceptingProvidersTable) mbeans.get("WaspSecAcceptingProvidersTable");
    }

    public static WaspKerberosIdentitiesTable getWaspKerberosIdentitiesTable() {
        return (WaspKerberosIdentitiesTable) mbeans.get("WaspKerberosIdentitiesTable");
    }

    public static WaspWsSecTokenHandlersTable getWaspWsSecTokenHandlersTable() {
        return (WaspWsSecTokenHandlersTable) mbeans.get("WaspWsSecTokenHandlersTable");
    }

    public static WaspUserStorePropertiesTable getWaspUserStorePropertiesTable() {
        return (WaspUserStorePropertiesTable) mbeans.get("WaspUserStorePropertiesTable");
    }

    public static WaspKeyStoreSerializersTable getWaspKeyStoreSerializersTable() {
        return (WaspKeyStoreSerializersTable) mbeans.get("WaspKeyStoreSerializersTable");
    }

    public static WaspUpdPolicyPropertiesTable getWaspUpdPolicyPropertiesTable() {
        return (WaspUpdPolicyPropertiesTable) mbeans.get("WaspUpdPolicyPropertiesTable");
    }

    public static WaspJmsDestinationsTable getWaspJmsDestinationsTable() {
        return (WaspJmsDestinationsTable) mbeans.get("WaspJmsDestinationsTable");
    }

    public static WaspPackagesContextsTable getWaspPackagesContextsTable() {
        return (WaspPackagesContextsTable) mbeans.get("WaspPackagesContextsTable");
    }

    public static WaspPackagesTable getWaspPackagesTable() {
        return (WaspPackagesTable) mbeans.get("WaspPackagesTable");
    }

    public static WaspServicesTable getWaspServicesTable() {
        return (WaspServicesTable) mbeans.get("WaspServicesTable");
    }

    public static WaspServicesPerformanceTable getWaspServicesPerformanceTable() {
        return (WaspServicesPerformanceTable) mbeans.get("WaspServicesPerformanceTable");
    }

    public static WaspServicesThroughputTable getWaspServicesThroughputTable() {
        return (WaspServicesThroughputTable) mbeans.get("WaspServicesThroughputTable");
    }
}
