package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

/**
 * Management interface of WaspUserStorePropertiesTable: the getters the SNMP agent reads for the columns of a row (and the setters it writes).
 */
public interface WaspUserStorePropertiesTableMBean {
    SnmpUInt getWaspUserStorePropertiesIndex(SnmpTableEntry entry);
    String getWaspUserStorePropertyName(SnmpTableEntry entry);
    String getWaspUserStorePropertyValue(SnmpTableEntry entry);
}
