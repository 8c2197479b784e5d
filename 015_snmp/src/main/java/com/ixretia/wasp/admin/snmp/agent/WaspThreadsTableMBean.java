package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

/**
 * Management interface of WaspThreadsTable: the getters the SNMP agent reads for the columns of a row (and the setters it writes).
 */
public interface WaspThreadsTableMBean {
    SnmpUInt getWaspThreadsIndex(SnmpTableEntry entry);
    String getWaspThreadName(SnmpTableEntry entry);
    int getWaspThreadHashCode(SnmpTableEntry entry);
    int getWaspThreadPriority(SnmpTableEntry entry);
    int getWaspThreadIsAlive(SnmpTableEntry entry);
    int getWaspThreadIsDaemon(SnmpTableEntry entry);
    int getWaspThreadIsInterrupted(SnmpTableEntry entry);
}
