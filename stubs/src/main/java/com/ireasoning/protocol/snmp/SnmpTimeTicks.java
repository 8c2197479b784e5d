// Stand-in for the iReasoning SNMP agent library (com.ireasoning.protocol.snmp), not served by Maven Central:
// a TimeTicks value (hundredths of a second).
package com.ireasoning.protocol.snmp;

public class SnmpTimeTicks extends SnmpUInt {
    public SnmpTimeTicks() {
    }

    public SnmpTimeTicks(long value) {
        super(value);
    }
}
