// Stand-in for the iReasoning SNMP agent library (com.ireasoning.protocol.snmp), not served by Maven Central:
// an OCTET STRING value.
package com.ireasoning.protocol.snmp;

public class SnmpOctetString extends SnmpDataType {
    private final String value;

    public SnmpOctetString(String value) {
        this.value = value == null ? "" : value;
    }

    public String toString() {
        return value;
    }
}
