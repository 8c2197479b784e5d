package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpUInt;

/**
 * Management interface of IxretiaWaspKerberosObjsGroup: the getters the SNMP agent reads for the scalars of its MIB group.
 */
public interface IxretiaWaspKerberosObjsGroupMBean {
    String getWaspKerberosServiceRealm();
    int getWaspKerberosPrivateState();
    SnmpUInt getWaspKerberosIdentitiesNumber();
}
