package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpUInt;

/**
 * Management interface of IxretiaWaspJmsObjsGroup: the getters the SNMP agent reads for the scalars of its MIB group.
 */
public interface IxretiaWaspJmsObjsGroupMBean {
    String getWaspJmsName();
    String getWaspJmsClass();
    String getWaspJmsClassSpace();
    String getWaspJmsSchema();
    int getWaspJmsIsPreloaded();
    int getWaspJmsIsDefaultServer();
    String getWaspJmsBaseContext();
    SnmpUInt getWaspJmsClientTimeout();
    String getWaspJmsDeliveryMode();
    String getWaspJmsDurableId();
    String getWaspJmsDestFactory();
    String getWaspJmsDest();
    int getWaspJmsMsgExpiration();
    int getWaspJmsMsgPriority();
    String getWaspJmsServerId();
    String getWaspJmsType();
    String getWaspJmsUser();
    SnmpUInt getWaspJmsDestinationsNumber();
}
