// Stand-in for the iReasoning SNMP agent library (com.ireasoning.protocol.snmp), not served by Maven Central:
// a Gauge32 value.
package com.ireasoning.protocol.snmp;

public class SnmpGauge32 extends SnmpUInt {
    public SnmpGauge32() {
    }

    public SnmpGauge32(long value) {
        super(value);
    }
}
