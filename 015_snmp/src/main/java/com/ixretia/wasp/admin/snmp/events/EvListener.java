package com.ixretia.wasp.admin.snmp.events;

import com.ireasoning.protocol.snmp.SnmpBaseAgent;
import com.ireasoning.protocol.snmp.SnmpDataType;
import com.ireasoning.protocol.snmp.SnmpInt;
import com.ireasoning.protocol.snmp.SnmpOID;
import com.ireasoning.protocol.snmp.SnmpOctetString;
import com.ireasoning.protocol.snmp.SnmpVarBind;
import com.ixretia.wasp.admin.snmp.SnmpModule;
import com.ixretia.wasp.admin.snmp.config.events.Configuration;
import com.ixretia.wasp.admin.snmp.config.events.Factory;
import com.ixretia.wasp.admin.snmp.config.events.SnmpTrap;
import com.ixretia.wasp.admin.snmp.config.events.SnmpTraps;
import com.ixretia.wasp.admin.snmp.config.events.VarBind;

import java.util.List;
import java.util.Map;

import org.garnetor.config.Configurable;
import org.ixretia.monitoring.Event;
import org.ixretia.monitoring.EventListener;

/**
 * Sends server events as SNMPv2 traps through the running SNMP agent to its trap sinks. Which
 * events become which traps, with which variables, comes from the listener's configuration
 * (config.events.Configuration, read through Factory). SnmpModule detaches it while the agent is
 * disabled or has no trap sink.
 */
public class EvListener implements EventListener {

    private SnmpTraps traps;

    public void init(Object config) {
        traps = Factory.getSnmpTraps((Configuration) ((Configurable) config).narrow(Configuration.class));
    }

    /**
     * Sends the trap configured for the event's type, if any, while the SNMP module runs.
     */
    public void handle(Event event) {
        SnmpTraps t = traps;
        if (t == null || !SnmpModule.isInitialized()) {
            return;
        }
        SnmpTrap[] list = t.getSnmpTraps();
        for (int i = 0; i < list.length; i++) {
            if (!event.getType().equals(list[i].getEventType())) {
                continue;
            }
            VarBind[] vars = list[i].getVarBinds();
            SnmpVarBind[] vbs = new SnmpVarBind[vars.length];
            for (int j = 0; j < vars.length; j++) {
                vbs[j] = new SnmpVarBind(new SnmpOID(oid(t.getTrapVarOidBase(), vars[j].getOidSuffix())),
                    value(vars[j], event));
            }
            SnmpBaseAgent.sendV2Trap(new SnmpOID(oid(t.getTrapOidBase(), list[i].getOidSuffix())), vbs);
        }
    }

    public void destroy() {
        traps = null;
    }

    private static String oid(String base, String suffix) {
        if (suffix == null || suffix.length() == 0) {
            return base;
        }
        return suffix.startsWith(".") ? base + suffix : base + "." + suffix;
    }

    /**
     * The event parameter named by the variable's key (an element of it when an index is given),
     * else the variable's data; numbers go as INTEGER, anything else as text.
     */
    private static SnmpDataType value(VarBind var, Event event) {
        Map params = event.getEventParameters();
        Object v = params == null || var.getKey() == null ? null : params.get(var.getKey());
        if (v != null && var.getIndex() != null && var.getIndex().trim().length() > 0) {
            int index = Integer.parseInt(var.getIndex().trim());
            if (v instanceof Object[]) {
                Object[] a = (Object[]) v;
                v = index < a.length ? a[index] : null;
            } else if (v instanceof List) {
                List l = (List) v;
                v = index < l.size() ? l.get(index) : null;
            }
        }
        if (v == null) {
            v = var.getData() == null ? "" : var.getData();
        }
        if (v instanceof Number) {
            return new SnmpInt(((Number) v).intValue());
        }
        return new SnmpOctetString(String.valueOf(v));
    }
}
