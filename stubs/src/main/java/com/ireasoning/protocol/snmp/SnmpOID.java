// Stand-in for the iReasoning SNMP agent library (com.ireasoning.protocol.snmp), not served by Maven Central:
// an object identifier, kept as dotted text.
package com.ireasoning.protocol.snmp;

public class SnmpOID extends SnmpDataType {
    private final String oid;

    public SnmpOID(String oid) {
        this.oid = oid.startsWith(".") ? oid.substring(1) : oid;
    }

    public String toString() {
        return oid;
    }
}
