package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpGauge32;
import com.ireasoning.protocol.snmp.SnmpUInt;

/**
 * Management interface of IxretiaWaspRuntimeObjsGroup: the getters the SNMP agent reads for the scalars of its MIB group.
 */
public interface IxretiaWaspRuntimeObjsGroupMBean {
    SnmpUInt getWaspAvailableProcessors();
    SnmpGauge32 getWaspTotalMemory();
    SnmpGauge32 getWaspFreeMemory();
    SnmpGauge32 getWaspMaxMemory();
    SnmpUInt getWaspThreadsNumber();
    SnmpUInt getWaspThreadsAliveNumber();
    SnmpUInt getWaspThreadsDaemonNumber();
    SnmpUInt getWaspThreadsInterruptedNumber();
}
