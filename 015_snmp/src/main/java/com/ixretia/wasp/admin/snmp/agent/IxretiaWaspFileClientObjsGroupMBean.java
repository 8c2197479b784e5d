package com.ixretia.wasp.admin.snmp.agent;

/**
 * Management interface of IxretiaWaspFileClientObjsGroup: the getters the SNMP agent reads for the scalars of its MIB group.
 */
public interface IxretiaWaspFileClientObjsGroupMBean {
    String getWaspFileClientName();
    String getWaspFileClientClass();
    String getWaspFileClientClassSpace();
    String getWaspFileClientSchema();
    int getWaspFileClientIsPreloaded();
    int getWaspFileClientIsDefaultServer();
}
