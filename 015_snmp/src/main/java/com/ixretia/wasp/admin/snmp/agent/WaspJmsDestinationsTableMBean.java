package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

/**
 * Management interface of WaspJmsDestinationsTable: the getters the SNMP agent reads for the columns of a row (and the setters it writes).
 */
public interface WaspJmsDestinationsTableMBean {
    SnmpUInt getWaspJmsDestinationsIndex(SnmpTableEntry waspJmsDestinationsEntry);
    String getWaspJmsDestinationName(SnmpTableEntry waspJmsDestinationsEntry);
    String getWaspJmsDestinationFactory(SnmpTableEntry waspJmsDestinationsEntry);
    String getWaspJmsDestinationType(SnmpTableEntry waspJmsDestinationsEntry);
    String getWaspJmsDestinationUser(SnmpTableEntry waspJmsDestinationsEntry);
    String getWaspJmsDestinationDurableId(SnmpTableEntry waspJmsDestinationsEntry);
}
