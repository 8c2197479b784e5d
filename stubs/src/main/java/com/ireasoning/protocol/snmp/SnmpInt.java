// Stand-in for the iReasoning SNMP agent library (com.ireasoning.protocol.snmp), not served by Maven Central:
// a signed 32-bit INTEGER value.
package com.ireasoning.protocol.snmp;

public class SnmpInt extends SnmpDataType {
    private final int value;

    public SnmpInt(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
