package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

/**
 * Management interface of WaspPackagesContextsTable: the getters the SNMP agent reads for the columns of a row (and the setters it writes).
 */
public interface WaspPackagesContextsTableMBean {
    SnmpUInt getWaspPackagesContextsIndex(SnmpTableEntry entry);
    String getWaspPackagesContext(SnmpTableEntry entry);
}
