// Stand-in for the iReasoning SNMP agent library (com.ireasoning.protocol.snmp), not served by Maven Central:
// the base of an MBean that serves one MIB table; the agent reads column X of a row through its
// operation getX(SnmpTableEntry) and writes it through setX(SnmpTableEntry, value).
package com.ireasoning.protocol.snmp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SnmpTable {
    /** The tables built last, by table OID (without the leading dot), for the agent to find rows. */
    private static final Map<String, SnmpTable> TABLES = new ConcurrentHashMap<>();

    protected OIDTreeNode _root;
    protected String _oid;
    private final List<SnmpTableEntry> rows = new ArrayList<>();
    private long updateInterval;
    private long lastUpdate;

    public SnmpTable(OIDTreeNode root, String oid) {
        _root = root;
        _oid = oid;
        TABLES.put(strip(oid), this);
    }

    public static SnmpTable getTable(String oid) {
        return TABLES.get(strip(oid));
    }

    private static String strip(String oid) {
        return oid.startsWith(".") ? oid.substring(1) : oid;
    }

    /** The least time in milliseconds between two calls of update. */
    public void setUpdateInterval(long millis) {
        updateInterval = millis;
    }

    /** True when update is due before the table is read again. */
    public boolean isUpdateDue() {
        return System.currentTimeMillis() - lastUpdate >= updateInterval;
    }

    /** Updates the table, under its lock, when an update is due. */
    public void updateIfDue(SnmpPdu pdu, SnmpOID tableOid) {
        synchronized (this) {
            if (isUpdateDue())
                update(pdu, tableOid);
        }
    }

    /** Called by the agent before a request reads the table, once the update interval has passed. */
    public void update(SnmpPdu pdu, SnmpOID tableOid) {
        lastUpdate = System.currentTimeMillis();
    }

    public abstract SnmpTableEntry newEntryInstance();

    public synchronized int getRowCount() {
        return rows.size();
    }

    public synchronized SnmpTableEntry getRow(int index) {
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    /** The rows in the order they were added. */
    public synchronized SnmpTableEntry[] getRows() {
        return rows.toArray(new SnmpTableEntry[0]);
    }

    /** Drops every row, and the rows of other tables that depend on them. */
    public void deleteAllRows() {
        SnmpTableEntry[] old;
        synchronized (this) {
            old = getRows();
            rows.clear();
        }
        for (SnmpTableEntry e : old)
            e.removeDependentRows();
    }

    synchronized void addRow(SnmpTableEntry entry) {
        rows.add(entry);
    }

    synchronized void removeRow(SnmpTableEntry entry) {
        rows.remove(entry);
    }
}
