/*
 * Holds the two OID bases and the traps that EvListener scans on each event.
 */
package com.ixretia.wasp.admin.snmp.config.events;

/**
 * The traps of the event listener, read from its configuration by Factory.
 */
public class SnmpTraps {

    private final String trapOidBase;
    private final String trapVarOidBase;
    private final SnmpTrap[] snmpTraps;

    public SnmpTraps(String trapOidBase, String trapVarOidBase, SnmpTrap[] snmpTraps) {
        this.trapOidBase = trapOidBase;
        this.trapVarOidBase = trapVarOidBase;
        this.snmpTraps = snmpTraps;
    }

    /**
     * EvListener appends a trap's suffix, adding a dot unless the suffix starts with one: base
     * .1.2 and suffix 5 give .1.2.5.
     */
    public String getTrapOidBase() {
        return trapOidBase;
    }

    public String getTrapVarOidBase() {
        return trapVarOidBase;
    }

    /**
     * Several traps may share an event type; EvListener sends each match.
     */
    public SnmpTrap[] getSnmpTraps() {
        return snmpTraps;
    }
}
