package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

/**
 * Management interface of WaspKeyStoreSerializersTable: the getters the SNMP agent reads for the columns of a row (and the setters it writes).
 */
public interface WaspKeyStoreSerializersTableMBean {
    SnmpUInt getWaspKeyStoreSerializersIndex(SnmpTableEntry entry);
    String getWaspKeyStoreSerializerName(SnmpTableEntry entry);
    String getWaspKeyStoreSerializerClass(SnmpTableEntry entry);
}
