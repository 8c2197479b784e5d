package com.ixretia.wasp.admin.snmp.agent;

/**
 * Management interface of IxretiaWaspVersionObjsGroup: the getters the SNMP agent reads for the scalars of its MIB group.
 */
public interface IxretiaWaspVersionObjsGroupMBean {
    String getWaspBuild();
    String getWaspCodeName();
    String getWaspIfaceVersion();
    String getWaspImplVersion();
    String getWaspJavaVersion();
    String getWaspOSName();
    String getWaspOSVersion();
    String getWaspProductName();
    String getWaspCopyright();
    String getWaspVersionString();
    String getWaspVersionDescription();
}
