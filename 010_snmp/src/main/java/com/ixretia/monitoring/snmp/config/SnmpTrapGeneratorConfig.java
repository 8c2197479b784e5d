/*
 * Trap-sending settings: the manager's host and port, the enterprise OID, the community string,
 * and named trap definitions.
 */
package com.ixretia.monitoring.snmp.config;

import com.ixretia.wasp.monitoring.config.EventListenerConfig;

public interface SnmpTrapGeneratorConfig extends EventListenerConfig {

    String getManagerHostName();

    String getManagerTrapListenPort();

    String getEnterpriseOid();

    String getComunityString();

    com.ixretia.monitoring.snmp.config.TrapConfig[] getTrap();

}
