package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

/**
 * Management interface of WaspUpdPolicyPropertiesTable: the getters the SNMP agent reads for the columns of a row (and the setters it writes).
 */
public interface WaspUpdPolicyPropertiesTableMBean {
    SnmpUInt getWaspUpdPolicyPropertiesIndex(SnmpTableEntry entry);
    String getWaspUpdPolicyPropertyName(SnmpTableEntry entry);
    String getWaspUpdPolicyPropertyValue(SnmpTableEntry entry);
}
