// Stand-in for the iReasoning SNMP agent library (com.ireasoning.protocol.snmp), not served by Maven Central:
// one variable binding of a notification.
package com.ireasoning.protocol.snmp;

public class SnmpVarBind {
    private final SnmpOID name;
    private final SnmpDataType value;

    public SnmpVarBind(SnmpOID name, SnmpDataType value) {
        this.name = name;
        this.value = value;
    }

    public SnmpOID getName() {
        return name;
    }

    public SnmpDataType getValue() {
        return value;
    }
}
