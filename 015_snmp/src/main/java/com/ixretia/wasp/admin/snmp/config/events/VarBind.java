package com.ixretia.wasp.admin.snmp.config.events;

/**
 * One variable of a trap: the event parameter named key (its element at index when the parameter
 * is an array or list), or data when the event has no such parameter.
 */
public class VarBind {

    private final String oidSuffix;
    private final String data;
    private final String index;
    private final String key;

    public VarBind(String oidSuffix, String data, String index, String key) {
        this.oidSuffix = oidSuffix;
        this.data = data;
        this.index = index;
        this.key = key;
    }

    public String getOidSuffix() {
        return oidSuffix;
    }

    public String getData() {
        return data;
    }

    public String getIndex() {
        return index;
    }

    public String getKey() {
        return key;
    }
}
