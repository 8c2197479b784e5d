/*
 * Holds one configured trap: the event type it answers, its OID suffix and its variables.
 */
package com.ixretia.wasp.admin.snmp.config.events;

/**
 * The trap sent for events of one type.
 */
public class SnmpTrap {

    private final String eventType;
    private final String oidSuffix;
    private final VarBind[] varBinds;

    public SnmpTrap(String eventType, String oidSuffix, VarBind[] varBinds) {
        this.eventType = eventType;
        this.oidSuffix = oidSuffix;
        this.varBinds = varBinds;
    }

    public String getEventType() {
        return eventType;
    }

    public String getOidSuffix() {
        return oidSuffix;
    }

    /**
     * Returns the array itself, not a copy; EvListener reads its length, so it must not be null.
     */
    public VarBind[] getVarBinds() {
        return varBinds;
    }
}
