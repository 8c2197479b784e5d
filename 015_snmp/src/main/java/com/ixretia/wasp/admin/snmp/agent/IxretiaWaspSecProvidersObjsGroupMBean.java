package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpUInt;

/**
 * Management interface of IxretiaWaspSecProvidersObjsGroup: the getters the SNMP agent reads for the scalars of its MIB group.
 */
public interface IxretiaWaspSecProvidersObjsGroupMBean {
    SnmpUInt getWaspSecProvidersNumber();
    String getWaspSecInitiatingProvider();
    SnmpUInt getWaspSecAcceptingProvidersNumber();
}
