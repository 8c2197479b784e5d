package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

/**
 * Management interface of WaspServicesTable: the getters the SNMP agent reads for the columns of a row (and the setters it writes).
 */
public interface WaspServicesTableMBean {
    SnmpUInt getWaspServicesIndex(SnmpTableEntry waspServicesEntry);
    String getWaspServicePath(SnmpTableEntry waspServicesEntry);
    String getWaspServiceUrl(SnmpTableEntry waspServicesEntry);
    String getWaspServiceClass(SnmpTableEntry waspServicesEntry);
    int getWaspServiceState(SnmpTableEntry waspServicesEntry);
    String getWaspServiceStateString(SnmpTableEntry waspServicesEntry);
    String getWaspServiceAcceptingProviders(SnmpTableEntry waspServicesEntry);
    String getWaspServiceInitiatingProvider(SnmpTableEntry waspServicesEntry);
    int getWaspServiceAuthRequired(SnmpTableEntry waspServicesEntry);
}
