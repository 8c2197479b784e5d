// Stand-in for the iReasoning SNMP agent library (com.ireasoning.protocol.snmp), not served by Maven Central:
// an SNMP v1/v2c agent on a UDP port (the protocol work is SNMP4J's). It answers GET, GETNEXT,
// GETBULK and SET over the tree that setOIDTree gives: a scalar node is the attribute <MIB node
// name> of the MBean that the node names; a column node is read through the operation
// get<MIB node name>(SnmpTableEntry) of its table's MBean and written through
// set<MIB node name>(SnmpTableEntry, value). Traps go to the configured trap sinks.
package com.ireasoning.protocol.snmp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpBaseAgent implements CommandResponder {
    private static final OID SYS_UP_TIME = new OID("1.3.6.1.2.1.1.3.0");
    private static final OID SNMP_TRAP_OID = new OID("1.3.6.1.6.3.1.1.4.1.0");
    private static final OID COLD_START = new OID("1.3.6.1.6.3.1.1.5.1");

    /** The agent started last; static trap sending goes through it. */
    private static SnmpBaseAgent current;

    protected OIDTreeNode _root;
    protected MBeanServer _mbeanServer;

    private final DefaultAgentConfig config;
    private final long startTime = System.currentTimeMillis();
    private Snmp snmp;
    private DefaultUdpTransportMapping transport;
    private boolean answering;
    /** Leaf nodes (scalar instances and table columns) by OID, in OID order. */
    private final TreeMap<OID, OIDTreeNode> leaves = new TreeMap<>();

    public SnmpBaseAgent(DefaultAgentConfig config) throws Exception {
        this(null, config.getPort(), config);
    }

    public SnmpBaseAgent(String configFile) throws Exception {
        this(fileConfig(configFile));
    }

    /**
     * port: the UDP port to answer on; -1 for the configured port; -2 for no answering port
     * (traps are still sent, from a port of the system's choice).
     */
    SnmpBaseAgent(MBeanServer server, int port, DefaultAgentConfig config) throws Exception {
        this.config = config;
        config.reloadConfig();
        _mbeanServer = server != null ? server : MBeanServerFactory.newMBeanServer();
        setOIDTree();
        if (_root == null)
            _root = new OIDTreeNode("");
        collectLeaves(_root);
        registerMBeans();
        open(port == -1 ? config.getPort() : port);
        current = this;
    }

    /** A configuration read from a properties file (keys as in DefaultAgentConfig). */
    static DefaultAgentConfig fileConfig(String file) throws IOException {
        final Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        return new DefaultAgentConfig() {
            protected Map doGetPropertiesProps() {
                return new HashMap(p);
            }
        };
    }

    private void collectLeaves(OIDTreeNode node) {
        String oid = node.getOID();
        if ((node.isScalarNode() || node.isTableColumnNode()) && oid.length() > 1)
            leaves.put(new OID(oid.substring(1)), node);
        for (OIDTreeNode child : node.getChildren())
            collectLeaves(child);
    }

    private synchronized void open(int port) throws IOException {
        String ip = config.getProperty("ipAddress");
        answering = port >= 0;
        UdpAddress address = answering
                ? new UdpAddress(ip == null ? InetAddress.getByName("0.0.0.0") : InetAddress.getByName(ip), port)
                : new UdpAddress(InetAddress.getByName("0.0.0.0"), 0);
        transport = new DefaultUdpTransportMapping(address);
        snmp = new Snmp(transport);
        if (answering)
            snmp.addCommandResponder(this);
        snmp.listen();
    }

    private synchronized void close() {
        try {
            if (snmp != null)
                snmp.close();
        } catch (IOException e) {
        }
        snmp = null;
    }

    protected void setOIDTree() {
    }

    protected void registerMBeans() throws SnmpException {
    }

    protected void unregisterMBeans() {
    }

    public synchronized void stop() {
        close();
        unregisterMBeans();
        if (current == this)
            current = null;
    }

    public DefaultAgentConfig getConfig() {
        return config;
    }

    /** Answers on another UDP port from now on. */
    public synchronized void setPort(int port) {
        close();
        try {
            open(port);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot open SNMP port " + port, e);
        }
    }

    /** The UDP port the agent answers on, or -1. */
    public synchronized int getPort() {
        return answering && transport != null ? transport.getListenAddress().getPort() : -1;
    }

    // ---- requests ----

    public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
        PDU request = event.getPDU();
        if (request == null)
            return;
        int model = event.getSecurityModel();
        // In this stub, SNMPv3 requests get no answer at all, unlike the library's agent, which
        // also serves SNMPv3 users.
        if (model != SecurityModel.SECURITY_MODEL_SNMPv1 && model != SecurityModel.SECURITY_MODEL_SNMPv2c)
            return; // only community-based access
        String community = new String(event.getSecurityName());
        boolean write = community.equals(config.getWriteCommunity());
        boolean read = write || community.equals(config.getReadCommunity());
        int type = request.getType();
        if (!read || (type == PDU.SET && !write))
            return; // wrong community: no answer
        boolean v1 = event.getMessageProcessingModel() == MessageProcessingModel.MPv1;
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        response.setErrorStatus(0);
        response.setErrorIndex(0);
        SnmpPdu pdu = new SnmpPdu(type);
        Set<SnmpTable> updated = new HashSet<>();
        List<? extends VariableBinding> in = request.getVariableBindings();
        List<VariableBinding> out = new ArrayList<>();
        int error = 0, errorIndex = 0;
        if (type == PDU.GETBULK) {
            int nonRep = Math.max(0, request.getNonRepeaters());
            int maxRep = Math.max(0, request.getMaxRepetitions());
            for (int i = 0; i < in.size() && i < nonRep; i++)
                out.add(next(in.get(i).getOid(), pdu, updated));
            List<OID> cursor = new ArrayList<>();
            for (int i = nonRep; i < in.size(); i++)
                cursor.add(in.get(i).getOid());
            for (int r = 0; r < maxRep && !cursor.isEmpty(); r++) {
                boolean more = false;
                for (int i = 0; i < cursor.size(); i++) {
                    VariableBinding vb = next(cursor.get(i), pdu, updated);
                    out.add(vb);
                    cursor.set(i, vb.getOid());
                    more |= !vb.getVariable().isException();
                }
                if (!more)
                    break;
            }
            response.setMaxRepetitions(0);
            response.setNonRepeaters(0);
        } else {
            for (int i = 0; i < in.size(); i++) {
                OID oid = in.get(i).getOid();
                VariableBinding vb;
                if (type == PDU.GET) {
                    vb = new VariableBinding(oid, get(oid, pdu, updated));
                } else if (type == PDU.GETNEXT) {
                    vb = next(oid, pdu, updated);
                } else if (type == PDU.SET) {
                    int status = set(oid, in.get(i).getVariable(), pdu, updated);
                    vb = in.get(i);
                    if (status != 0 && error == 0) {
                        error = v1 && status != PDU.genErr ? PDU.noSuchName : status;
                        errorIndex = i + 1;
                    }
                } else {
                    return;
                }
                if (v1 && vb.getVariable().isException() && error == 0) {
                    error = PDU.noSuchName;
                    errorIndex = i + 1;
                }
                out.add(vb);
            }
        }
        if (v1 && error != 0)
            out = new ArrayList<>(in); // SNMPv1 returns the request's bindings with the error
        response.setVariableBindings(out);
        response.setErrorStatus(error);
        response.setErrorIndex(errorIndex);
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
                    event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
            event.setProcessed(true);
        } catch (Exception e) {
        }
    }

    private Variable get(OID oid, SnmpPdu pdu, Set<SnmpTable> updated) {
        OIDTreeNode node = leaves.get(oid);
        if (node != null && node.isScalarNode())
            return value(node, null);
        Map.Entry<OID, OIDTreeNode> column = leaves.floorEntry(oid);
        if (column != null && column.getValue().isTableColumnNode() && oid.startsWith(column.getKey())) {
            SnmpTable table = table(column.getValue(), pdu, updated);
            if (table == null)
                return Null.noSuchObject;
            String suffix = "." + new OID(oid.getValue(), column.getKey().size(), oid.size() - column.getKey().size());
            for (SnmpTableEntry e : table.getRows())
                if (suffix.equals(e.getIndexSuffix()))
                    return value(column.getValue(), e);
            return Null.noSuchInstance;
        }
        return Null.noSuchObject;
    }

    private VariableBinding next(OID oid, SnmpPdu pdu, Set<SnmpTable> updated) {
        Map.Entry<OID, OIDTreeNode> leaf = leaves.floorEntry(oid);
        if (leaf == null || !(leaf.getValue().isTableColumnNode() && oid.startsWith(leaf.getKey())))
            leaf = leaves.higherEntry(oid);
        for (; leaf != null; leaf = leaves.higherEntry(leaf.getKey())) {
            OIDTreeNode node = leaf.getValue();
            if (node.isScalarNode()) {
                if (leaf.getKey().compareTo(oid) <= 0)
                    continue;
                Variable v = value(node, null);
                if (!v.isException())
                    return new VariableBinding(leaf.getKey(), v);
                continue;
            }
            SnmpTable table = table(node, pdu, updated);
            if (table == null)
                continue;
            TreeMap<OID, SnmpTableEntry> rows = new TreeMap<>();
            for (SnmpTableEntry e : table.getRows()) {
                String s = e.getIndexSuffix();
                if (s != null && s.length() > 1) {
                    OID full = new OID(leaf.getKey());
                    full.append(s.substring(1));
                    rows.put(full, e);
                }
            }
            for (Map.Entry<OID, SnmpTableEntry> row = rows.higherEntry(oid); row != null; row = rows.higherEntry(row.getKey())) {
                Variable v = value(node, row.getValue());
                if (!v.isException())
                    return new VariableBinding(row.getKey(), v);
            }
        }
        return new VariableBinding(oid, Null.endOfMibView);
    }

    /** Sets a column of a row; 0 or an SNMP error status. */
    private int set(OID oid, Variable value, SnmpPdu pdu, Set<SnmpTable> updated) {
        Map.Entry<OID, OIDTreeNode> column = leaves.floorEntry(oid);
        OIDTreeNode node = column == null ? null : column.getValue();
        if (node == null || !oid.startsWith(column.getKey()) || (node.isScalarNode() && !column.getKey().equals(oid)))
            return PDU.noCreation;
        if (node.getAccess() != 3 || !node.isTableColumnNode())
            return PDU.notWritable;
        try {
            ObjectName name = new ObjectName(node.getParent().getParent().getObjectName());
            SnmpTable table = table(node, pdu, updated);
            String suffix = "." + new OID(oid.getValue(), column.getKey().size(), oid.size() - column.getKey().size());
            for (SnmpTableEntry e : table == null ? new SnmpTableEntry[0] : table.getRows()) {
                if (!suffix.equals(e.getIndexSuffix()))
                    continue;
                String op = "set" + node.getMibNodeName();
                Class type = setterType(table, op);
                if (type == null)
                    return PDU.notWritable;
                Object arg = toJava(value, type);
                if (arg == null)
                    return PDU.wrongType;
                _mbeanServer.invoke(name, op, new Object[] {e, arg},
                        new String[] {SnmpTableEntry.class.getName(), type.getName()});
                return 0;
            }
            return PDU.noCreation;
        } catch (Exception e) {
            return PDU.commitFailed;
        }
    }

    private static Class setterType(Object table, String op) {
        for (Method m : table.getClass().getMethods())
            if (m.getName().equals(op) && m.getParameterCount() == 2 && m.getParameterTypes()[0] == SnmpTableEntry.class)
                return m.getParameterTypes()[1];
        return null;
    }

    private static Object toJava(Variable v, Class type) {
        if (v instanceof Integer32) {
            int i = ((Integer32) v).getValue();
            if (type == int.class || type == Integer.class) return Integer.valueOf(i);
            if (type == long.class || type == Long.class) return Long.valueOf(i);
            if (type == SnmpInt.class) return new SnmpInt(i);
            return null;
        }
        if (v instanceof UnsignedInteger32) {
            long l = ((UnsignedInteger32) v).getValue();
            if (type == long.class || type == Long.class) return Long.valueOf(l);
            if (type == SnmpUInt.class) return new SnmpUInt(l);
            return null;
        }
        if (v instanceof OctetString && type == String.class)
            return v.toString();
        return null;
    }

    private SnmpTable table(OIDTreeNode column, SnmpPdu pdu, Set<SnmpTable> updated) {
        OIDTreeNode tableNode = column.getParent() == null ? null : column.getParent().getParent();
        if (tableNode == null)
            return null;
        SnmpTable table = SnmpTable.getTable(tableNode.getOID());
        if (table != null && updated.add(table))
            table.updateIfDue(pdu, new SnmpOID(tableNode.getOID()));
        return table;
    }

    /** The value of a scalar (entry null) or of a column of a row, or an SNMP exception value. */
    private Variable value(OIDTreeNode node, SnmpTableEntry entry) {
        try {
            ObjectName name = new ObjectName(entry == null ? node.getObjectName() : node.getParent().getParent().getObjectName());
            Object v = entry == null ? _mbeanServer.getAttribute(name, node.getMibNodeName())
                    : _mbeanServer.invoke(name, "get" + node.getMibNodeName(), new Object[] {entry},
                            new String[] {SnmpTableEntry.class.getName()});
            return toVariable(v, node.getRealSyntaxType());
        } catch (Exception e) {
            return entry == null ? Null.noSuchObject : Null.noSuchInstance;
        }
    }

    /** syntax: 1 string, 2 integer, 3 unsigned, 4 gauge, 5 counter, 7 time ticks. */
    static Variable toVariable(Object v, int syntax) {
        if (v == null)
            return syntax == 1 ? new OctetString("") : Null.noSuchInstance;
        if (v instanceof SnmpDataType)
            return toVariable((SnmpDataType) v);
        if (v instanceof Boolean)
            return new Integer32(((Boolean) v).booleanValue() ? 1 : 2);
        if (v instanceof Number) {
            long l = ((Number) v).longValue();
            switch (syntax) {
                case 3: return new UnsignedInteger32(l & 0xFFFFFFFFL);
                case 4: return new Gauge32(l & 0xFFFFFFFFL);
                case 5: return new Counter32(l & 0xFFFFFFFFL);
                case 7: return new TimeTicks(l & 0xFFFFFFFFL);
                default: return new Integer32((int) l);
            }
        }
        return new OctetString(v.toString());
    }

    static Variable toVariable(SnmpDataType v) {
        if (v instanceof SnmpGauge32) return new Gauge32(((SnmpUInt) v).getValue());
        if (v instanceof SnmpCounter32) return new Counter32(((SnmpUInt) v).getValue());
        if (v instanceof SnmpTimeTicks) return new TimeTicks(((SnmpUInt) v).getValue());
        if (v instanceof SnmpUInt) return new UnsignedInteger32(((SnmpUInt) v).getValue());
        if (v instanceof SnmpInt) return new Integer32(((SnmpInt) v).getValue());
        if (v instanceof SnmpOID) return new OID(v.toString());
        return new OctetString(v.toString());
    }

    // ---- traps ----

    /** Sends the coldStart notification to every trap sink of the agent started last. */
    public static void sendV2ColdStartTrap() {
        sendV2Trap(new SnmpOID(COLD_START.toString()), new SnmpVarBind[0]);
    }

    /**
     * Sends a notification to every trap sink of the agent started last: an SNMPv2c trap (or
     * inform), or for SNMPv1 sinks the v1 trap that RFC 3584 maps it to. SNMPv3 sinks are skipped.
     */
    public static void sendV2Trap(SnmpOID trapOid, SnmpVarBind[] varBinds) {
        SnmpBaseAgent agent = current;
        if (agent != null)
            agent.sendTrap(new OID(trapOid.toString()), varBinds);
    }

    private void sendTrap(OID trapOid, SnmpVarBind[] varBinds) {
        Snmp s;
        synchronized (this) {
            s = snmp;
        }
        if (s == null)
            return;
        long upTime = (System.currentTimeMillis() - startTime) / 10;
        for (TrapSink sink : config.getTrapSinks()) {
            if (sink.getVersion() > 2 || sink.getHostname() == null)
                continue;
            try {
                CommunityTarget<UdpAddress> target = new CommunityTarget<>(
                        new UdpAddress(InetAddress.getByName(sink.getHostname()), sink.getPort()),
                        new OctetString(sink.getCommunity()));
                target.setRetries(1);
                target.setTimeout(2000);
                PDU pdu;
                if (sink.getVersion() == 1) {
                    target.setVersion(SnmpConstants.version1);
                    PDUv1 v1 = new PDUv1();
                    v1.setType(PDU.V1TRAP);
                    v1.setTimestamp(upTime);
                    v1.setAgentAddress(new IpAddress(localAddress()));
                    if (trapOid.startsWith(new OID("1.3.6.1.6.3.1.1.5")) && trapOid.size() == 10) {
                        v1.setGenericTrap(trapOid.last() - 1);
                        String sys = config.getProperty("system.sysObjectID");
                        v1.setEnterprise(new OID(sys == null ? "1.3.6.1.6.3.1.1.5" : sys.startsWith(".") ? sys.substring(1) : sys));
                    } else {
                        v1.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
                        v1.setSpecificTrap(trapOid.last());
                        OID enterprise = trapOid.trim();
                        if (enterprise.size() > 1 && enterprise.last() == 0)
                            enterprise = enterprise.trim();
                        v1.setEnterprise(enterprise);
                    }
                    pdu = v1;
                } else {
                    target.setVersion(SnmpConstants.version2c);
                    pdu = new PDU();
                    pdu.setType(sink.isInform() ? PDU.INFORM : PDU.TRAP);
                    pdu.add(new VariableBinding(SYS_UP_TIME, new TimeTicks(upTime)));
                    pdu.add(new VariableBinding(SNMP_TRAP_OID, trapOid));
                }
                for (SnmpVarBind vb : varBinds)
                    pdu.add(new VariableBinding(new OID(vb.getName().toString()), toVariable(vb.getValue())));
                if (pdu.getType() == PDU.INFORM)
                    s.send(pdu, target, null, new ResponseListener() {
                        public <A extends Address> void onResponse(ResponseEvent<A> e) {
                            ((Snmp) e.getSource()).cancel(e.getRequest(), this);
                        }
                    });
                else
                    s.send(pdu, target);
            } catch (IOException e) {
                // an unreachable sink does not stop the others
            }
        }
    }

    private static InetAddress localAddress() {
        try {
            return InetAddress.getLocalHost();
        } catch (IOException e) {
            return InetAddress.getLoopbackAddress();
        }
    }
}
