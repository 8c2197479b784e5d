package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

/**
 * Management interface of WaspAccessCtrlPropertiesTable: the getters the SNMP agent reads for the columns of a row (and the setters it writes).
 */
public interface WaspAccessCtrlPropertiesTableMBean {
    SnmpUInt getWaspAccessCtrlPropertiesIndex(SnmpTableEntry waspAccessCtrlPropertiesEntry);
    String getWaspAccessCtrlPropertyName(SnmpTableEntry waspAccessCtrlPropertiesEntry);
    String getWaspAccessCtrlPropertyValue(SnmpTableEntry waspAccessCtrlPropertiesEntry);
}
