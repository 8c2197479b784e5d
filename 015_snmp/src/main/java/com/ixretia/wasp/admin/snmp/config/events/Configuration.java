package com.ixretia.wasp.admin.snmp.config.events;

/**
 * The configuration of the SNMP event listener: which server events are sent as which traps.
 */
public interface Configuration {

    SnmpTraps getSnmpTraps();

    /**
     * Trap OIDs are trapOidBase + a trap's oidSuffix; variable OIDs are trapVarOidBase + a
     * variable's oidSuffix.
     */
    interface SnmpTraps {

        String getTrapOidBase();

        String getTrapVarOidBase();

        SnmpTrap[] getSnmpTrap();

        /**
         * The trap sent for events of one type.
         */
        interface SnmpTrap {

            String getEventType();

            String getOidSuffix();

            VarBind[] getVarBind();

            /**
             * One variable of the trap: the event parameter named key (its element at index when
             * the parameter is an array or list), or data when the event has no such parameter.
             */
            interface VarBind {

                String getOidSuffix();

                String getData();

                String getIndex();

                String getKey();
            }
        }
    }
}
