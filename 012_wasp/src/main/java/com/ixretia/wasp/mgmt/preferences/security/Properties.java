package com.ixretia.wasp.mgmt.preferences.security;

import com.garnetor.wasp.config.Property;

/** Preference "SecurityProperties": the properties of the security module. */
public interface Properties {
    Property[] getProperties();

    void setProperties(Property[] properties);
}
