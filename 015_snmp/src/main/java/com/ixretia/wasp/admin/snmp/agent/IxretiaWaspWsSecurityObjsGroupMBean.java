package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpUInt;

/**
 * Management interface of IxretiaWaspWsSecurityObjsGroup: the getters the SNMP agent reads for the scalars of its MIB group.
 */
public interface IxretiaWaspWsSecurityObjsGroupMBean {
    String getWaspWsSecValidatorClass();
    int getWaspWsSecClockSkew();
    int getWaspWsSecCertCheck();
    int getWaspWsSecTokenExpiration();
    int getWaspWsSecIgnoreTimestampHdrExp();
    int getWaspWsSecTimestampHdrExp();
    int getWaspWsSecNoUserTokenValidation();
    String getWaspWsSecDsPrefix();
    String getWaspWsSecDsNamespace();
    String getWaspWsSecEncPrefix();
    String getWaspWsSecEncNamespace();
    String getWaspWsSecWssePrefix();
    String getWaspWsSecWsuPrefix();
    SnmpUInt getWaspWsSecTokenHandlersNumber();
}
