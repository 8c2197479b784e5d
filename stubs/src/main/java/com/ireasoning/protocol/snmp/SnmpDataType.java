// Stand-in for the iReasoning SNMP agent library (com.ireasoning.protocol.snmp), not served by Maven Central:
// the base of the SNMP values that groups and tables return.
package com.ireasoning.protocol.snmp;

public abstract class SnmpDataType {
}
