// Stand-in for the iReasoning SNMP agent library (com.ireasoning.protocol.snmp), not served by Maven Central:
// the request being answered, handed to SnmpTable.update.
package com.ireasoning.protocol.snmp;

public class SnmpPdu {
    private final int type;

    public SnmpPdu(int type) {
        this.type = type;
    }

    /** The request type, as an org.snmp4j.PDU type code. */
    public int getType() {
        return type;
    }
}
