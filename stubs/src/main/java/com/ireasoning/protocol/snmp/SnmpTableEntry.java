// Stand-in for the iReasoning SNMP agent library (com.ireasoning.protocol.snmp), not served by Maven Central:
// one row of a table, identified by its index suffix (".5", or ".3.97.98.99" for a string index).
package com.ireasoning.protocol.snmp;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class SnmpTableEntry {
    protected String _suffix = "";
    protected SnmpTable _table;
    private final List<Object[]> dependents = new ArrayList<>();

    public SnmpTableEntry(SnmpTable table) {
        _table = table;
    }

    /** The OID suffix of this row, starting with a dot; null when the row has no index. */
    public String getIndexSuffix() {
        return _suffix;
    }

    /** Sets column col (0 = first column) of this row. */
    public void set(int col, SnmpDataType value) {
    }

    /** Adds this row to its table, unless it has no index suffix. */
    public void addRow() {
        if (getIndexSuffix() != null)
            _table.addRow(this);
    }

    /**
     * The OID form of an index value: a number stays as it is; a string becomes its length and
     * its bytes (without the length when implied is true).
     */
    public static String getIndexString(String index, boolean implied) {
        if (index.length() > 0 && index.chars().allMatch(Character::isDigit))
            return index;
        byte[] b = index.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        if (!implied)
            sb.append(b.length);
        for (byte x : b) {
            if (sb.length() > 0)
                sb.append('.');
            sb.append(x & 0xFF);
        }
        return sb.toString();
    }

    /** Ties a row of another table to this row: it is removed from that table with this row. */
    public synchronized void addDependentRow(SnmpTable table, SnmpTableEntry entry) {
        dependents.add(new Object[] {table, entry});
    }

    synchronized void removeDependentRows() {
        for (Object[] d : dependents)
            ((SnmpTable) d[0]).removeRow((SnmpTableEntry) d[1]);
        dependents.clear();
    }
}
