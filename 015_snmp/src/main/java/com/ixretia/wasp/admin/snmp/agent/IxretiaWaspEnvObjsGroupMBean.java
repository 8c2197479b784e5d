package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpUInt;

/**
 * Management interface of IxretiaWaspEnvObjsGroup: the getters the SNMP agent reads for the scalars of its MIB group.
 */
public interface IxretiaWaspEnvObjsGroupMBean {
    String getWaspCurrentServerTime();
    String getWaspDefaultLocale();
    String getWaspDefaultFileEncoding();
    SnmpUInt getWaspSystemPropertiesNumber();
}
