/*
 * Maps the UpdateablePolicy section of the security module configuration to and from
 * UpdateablePolicyPrefs. SecurityPrefsDispatcher uses it only when the configuration already holds
 * that section, and the PropertiesFactory methods cast conf to that section type.
 */
package com.ixretia.wasp.admin.preferences.dispatch.security;

import com.garnetor.wasp.config.Property;
import com.garnetor.wasp.config.SecurityModuleConfig;
import com.ixretia.wasp.admin.preferences.PropertiesPrefs;
import com.ixretia.wasp.admin.preferences.security.UpdateablePolicyPrefs;

import java.util.Map;

import org.ixretia.wasp.admin.AdminServiceException;

public class UpdateablePolicyPrefsDispatcher implements PropertiesFactory {

    /**
     * Public constructor
     */
    public UpdateablePolicyPrefsDispatcher() {

    }

    /**
     * A conf of any other type throws ClassCastException at the cast.
     */
    public Property createProperty(Object conf, String name, String value) {
        Property result = ((SecurityModuleConfig.UpdateablePolicy) conf).newProperty();
        result.setName(name);
        result.setValue(value);
        return result;
    }

    public Property[] getProperties(Object conf) {
        return ((SecurityModuleConfig.UpdateablePolicy) conf).getProperties();
    }

    public UpdateablePolicyPrefs getServerPreferences(SecurityModuleConfig.UpdateablePolicy conf)
            throws AdminServiceException {

        return new UpdateablePolicyPrefs(conf);
    }

    public void setServerPreferences(SecurityModuleConfig.UpdateablePolicy conf, UpdateablePolicyPrefs what)
            throws AdminServiceException {
        // Both the provider class and the properties come from what, and a null what throws
        // NullPointerException here before anything is changed.
        conf.setProviderClass(what.getProviderClass());
        Map prop = what.getPropertiesMap();
        conf.setProperties((Property[]) PropertiesPrefs.toConfigProperties(this, conf, prop));
    }
}
