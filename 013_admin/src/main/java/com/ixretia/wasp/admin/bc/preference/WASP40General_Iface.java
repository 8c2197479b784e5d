package com.ixretia.wasp.admin.bc.preference;

/** Bean view of the 4.0 general preferences in their current XML form. */
public interface WASP40General_Iface {
    int getDefaultServiceTTL();

    void setDefaultServiceTTL(int value);
}
