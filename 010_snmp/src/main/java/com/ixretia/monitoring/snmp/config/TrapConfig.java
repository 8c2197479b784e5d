/*
 * Describes a named trap: its trap types and its variables, each pairing an OID with an event
 * parameter name.
 */
package com.ixretia.monitoring.snmp.config;

public interface TrapConfig {

    String getName();

    int getSpecificTrapOid();

    int getGenericTrapOid();

    com.ixretia.monitoring.snmp.config.TrapConfig.VarName[] getVarName();

    interface VarName {

        String getOid();

        String getParamName();
    }

}
