// Stand-in for the iReasoning SNMP agent library (com.ireasoning.protocol.snmp), not served by Maven Central:
// a failure of the SNMP agent.
package com.ireasoning.protocol.snmp;

public class SnmpException extends Exception {
    public SnmpException(String message) {
        super(message);
    }
}
