package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpUInt;

/**
 * Management interface of IxretiaWaspServicesObjsGroup: the getters the SNMP agent reads for the scalars of its MIB group.
 */
public interface IxretiaWaspServicesObjsGroupMBean {
    SnmpUInt getWaspServicesNumber();
}
