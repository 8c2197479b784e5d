package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

/**
 * Management interface of WaspWsSecTokenHandlersTable: the getters the SNMP agent reads for the columns of a row (and the setters it writes).
 */
public interface WaspWsSecTokenHandlersTableMBean {
    SnmpUInt getWaspWsSecTokenHandlersIndex(SnmpTableEntry waspWsSecTokenHandlersEntry);
    String getWaspWsSecTokenHandler(SnmpTableEntry waspWsSecTokenHandlersEntry);
}
