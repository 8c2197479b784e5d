/*
 * Maps one property serializer entry of the security module configuration to and from
 * PropertySerializerPrefs. PStoreInitParamsPrefsDispatcher calls setServerPreferences on each
 * serializer it creates with newPropertySerializer.
 */
package com.ixretia.wasp.admin.preferences.dispatch.security;

import com.garnetor.wasp.config.Property;
import com.garnetor.wasp.config.SecurityModuleConfig;
import com.ixretia.wasp.admin.preferences.PropertiesPrefs;
import com.ixretia.wasp.admin.preferences.security.PropertySerializerPrefs;

import java.util.Map;

import org.ixretia.wasp.admin.AdminServiceException;

public class PropertySerializerPrefsDispatcher implements PropertiesFactory {

    /**
     * Public constructor
     */
    public PropertySerializerPrefsDispatcher() {

    }

    /**
     * Callers must pass a SecurityModuleConfig.PropertySerializer as conf, or the cast throws
     * ClassCastException.
     */
    public Property createProperty(Object conf, String name, String value) {
        Property result = ((SecurityModuleConfig.PropertySerializer) conf).newProperty();
        result.setName(name);
        result.setValue(value);
        return result;
    }

    public Property[] getProperties(Object conf) {
        return ((SecurityModuleConfig.PropertySerializer) conf).getProperties();
    }

    public PropertySerializerPrefs getServerPreferences(SecurityModuleConfig.PropertySerializer conf)
            throws AdminServiceException {

        return new PropertySerializerPrefs(conf);
    }

    public void setServerPreferences(SecurityModuleConfig.PropertySerializer conf, PropertySerializerPrefs what)
            throws AdminServiceException {
        // Sets the provider class, then converts the prefs' properties map into the serializer's
        // Property array with this dispatcher as factory.
        conf.setProviderClass(what.getProviderClass());
        Map prop = what.getPropertiesMap();
        conf.setProperties((Property[]) PropertiesPrefs.toConfigProperties(this, conf, prop));
    }
}
