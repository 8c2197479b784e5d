package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

/**
 * Management interface of WaspSecPropertiesTable: the getters the SNMP agent reads for the columns of a row (and the setters it writes).
 */
public interface WaspSecPropertiesTableMBean {
    SnmpUInt getWaspSecPropertiesIndex(SnmpTableEntry e);
    String getWaspSecPropertyName(SnmpTableEntry e);
    String getWaspSecPropertyValue(SnmpTableEntry e);
}
