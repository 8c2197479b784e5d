package com.ixretia.wasp.admin.preferences.dispatch.security;

import com.garnetor.wasp.config.Property;

/** Makes and reads the properties of a configuration section (conf). */
public interface PropertiesFactory {
    Property createProperty(Object conf, String name, String value);

    Property[] getProperties(Object conf);
}
