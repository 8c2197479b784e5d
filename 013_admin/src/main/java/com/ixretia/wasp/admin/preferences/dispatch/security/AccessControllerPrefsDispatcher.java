/*
 * Maps the AccessController section of the security module configuration to and from
 * AccessControllerPrefs, and SecurityPrefsDispatcher uses it for that nested section.
 * createProperty and getProperties are this section's PropertiesFactory methods, and
 * setServerPreferences passes this dispatcher together with the section to
 * PropertiesPrefs.toConfigProperties.
 */
package com.ixretia.wasp.admin.preferences.dispatch.security;

import com.garnetor.wasp.config.Property;
import com.garnetor.wasp.config.SecurityModuleConfig;
import com.ixretia.wasp.admin.preferences.PropertiesPrefs;
import com.ixretia.wasp.admin.preferences.security.AccessControllerPrefs;

import java.util.Map;

import org.ixretia.wasp.admin.AdminServiceException;

public class AccessControllerPrefsDispatcher implements PropertiesFactory {

    /**
     * Public constructor
     */
    public AccessControllerPrefsDispatcher() {

    }

    /**
     * conf must be a SecurityModuleConfig.AccessController, or the cast throws ClassCastException.
     */
    public Property createProperty(Object conf, String name, String value) {
        Property result = ((SecurityModuleConfig.AccessController) conf).newProperty();
        result.setName(name);
        result.setValue(value);
        return result;
    }

    public Property[] getProperties(Object conf) {
        return ((SecurityModuleConfig.AccessController) conf).getProperties();
    }

    public AccessControllerPrefs getServerPreferences(SecurityModuleConfig.AccessController conf)
            throws AdminServiceException {

        return new AccessControllerPrefs(conf);
    }

    public void setServerPreferences(SecurityModuleConfig.AccessController conf, AccessControllerPrefs what)
            throws AdminServiceException {
        // The provider class is written first, then the prefs' properties map is turned into the
        // section's Property array.
        conf.setProviderClass(what.getProviderClass());
        Map prop = what.getPropertiesMap();
        conf.setProperties((Property[]) PropertiesPrefs.toConfigProperties(this, conf, prop));
    }
}
