// Stand-in for the iReasoning SNMP agent library (com.ireasoning.protocol.snmp), not served by Maven Central:
// a Counter32 value.
package com.ireasoning.protocol.snmp;

public class SnmpCounter32 extends SnmpUInt {
    public SnmpCounter32() {
    }

    public SnmpCounter32(long value) {
        super(value);
    }
}
