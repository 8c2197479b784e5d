/*
 * Writes the PStoreInitParams section of the security module configuration from
 * PStoreInitParamsPrefs, and wraps the section in such prefs for reading. Setting fills the
 * section's properties through PropertiesPrefs.toConfigProperties with this dispatcher as factory.
 * It then rebuilds the section's property serializers and hands each one to a
 * PropertySerializerPrefsDispatcher.
 */
package com.ixretia.wasp.admin.preferences.dispatch.security;

import com.garnetor.wasp.config.Property;
import com.garnetor.wasp.config.SecurityModuleConfig;
import com.ixretia.wasp.admin.preferences.PropertiesPrefs;
import com.ixretia.wasp.admin.preferences.security.PStoreInitParamsPrefs;
import com.ixretia.wasp.admin.preferences.security.PropertySerializerPrefs;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ixretia.wasp.admin.AdminServiceException;

public class PStoreInitParamsPrefsDispatcher implements PropertiesFactory {

    /**
     * Shared by every setServerPreferences call; the dispatcher it holds has no fields, so reusing
     * it across calls does not change results.
     */
    PropertySerializerPrefsDispatcher propSerDispatcher = new PropertySerializerPrefsDispatcher();

    /**
     * Public constructor
     */
    public PStoreInitParamsPrefsDispatcher() {

    }

    public Property createProperty(Object conf, String name, String value) {
        Property result = ((SecurityModuleConfig.PStoreInitParams) conf).newProperty();
        result.setName(name);
        result.setValue(value);
        return result;
    }

    public Property[] getProperties(Object conf) {
        return ((SecurityModuleConfig.PStoreInitParams) conf).getProperties();
    }

    public PStoreInitParamsPrefs getServerPreferences(SecurityModuleConfig.PStoreInitParams conf)
            throws AdminServiceException {

        return new PStoreInitParamsPrefs(conf);
    }

    public void setServerPreferences(SecurityModuleConfig.PStoreInitParams conf, PStoreInitParamsPrefs what)
            throws AdminServiceException {

        Map prop = what.getPropertiesMap();
        conf.setProperties((Property[]) PropertiesPrefs.toConfigProperties(this, conf, prop));

        List sersPrefs = what.getPropertySerializersList();
        Iterator it = sersPrefs.iterator();
        // One new serializer is created per list entry, in list order, so the array has exactly
        // the list's length. An empty list sets an empty array, and any entry that is not a
        // PropertySerializerPrefs fails the cast.
        SecurityModuleConfig.PropertySerializer[] propSers = new SecurityModuleConfig.PropertySerializer[sersPrefs
                .size()];
        int i = 0;
        while (it.hasNext()) {
            PropertySerializerPrefs propSerPrefs = (PropertySerializerPrefs) it.next();
            SecurityModuleConfig.PropertySerializer propSer = conf.newPropertySerializer();
            propSerDispatcher.setServerPreferences(propSer, propSerPrefs);
            propSers[i++] = propSer;
        }
        conf.setPropertySerializers(propSers);
    }
}
