package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

/**
 * Management interface of WaspSecProvidersTable: the getters the SNMP agent reads for the columns of a row (and the setters it writes).
 */
public interface WaspSecProvidersTableMBean {
    SnmpUInt getWaspSecProvidersIndex(SnmpTableEntry e);
    String getWaspSecProviderName(SnmpTableEntry e);
    String getWaspSecProviderClass(SnmpTableEntry e);
}
