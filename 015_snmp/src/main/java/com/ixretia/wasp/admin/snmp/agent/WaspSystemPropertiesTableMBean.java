package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

/**
 * Management interface of WaspSystemPropertiesTable: the getters the SNMP agent reads for the columns of a row (and the setters it writes).
 */
public interface WaspSystemPropertiesTableMBean {
    SnmpUInt getWaspSystemPropertiesIndex(SnmpTableEntry entry);
    String getWaspSystemPropertiesKey(SnmpTableEntry entry);
    String getWaspSystemPropertiesValue(SnmpTableEntry entry);
}
