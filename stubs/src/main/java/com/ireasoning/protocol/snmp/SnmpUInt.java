// Stand-in for the iReasoning SNMP agent library (com.ireasoning.protocol.snmp), not served by Maven Central:
// an unsigned 32-bit value (sent as Unsigned32/Gauge32).
package com.ireasoning.protocol.snmp;

public class SnmpUInt extends SnmpDataType {
    private final long value;

    public SnmpUInt() {
        this(0);
    }

    public SnmpUInt(long value) {
        this.value = value & 0xFFFFFFFFL;
    }

    public long getValue() {
        return value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
