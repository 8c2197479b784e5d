/*
 * Carries an access controller's provider class and properties, filled either from a
 * SecurityModuleConfig.AccessController or from a tagged structure through the inherited init.
 * Storage, serialization and hashing all come from PropertyProviderHolder.
 */
package com.ixretia.wasp.admin.preferences.security;

import com.garnetor.wasp.config.SecurityModuleConfig;

import java.io.Serializable;

import org.ixretia.wasp.admin.preferences.TaggedStructure;

public class AccessControllerPrefs extends PropertyProviderHolder implements Serializable, SecurityModuleConfig.AccessController {

    public AccessControllerPrefs() {
        super();
    }

    public AccessControllerPrefs(SecurityModuleConfig.AccessController conf) {
        init(conf);
    }

    public AccessControllerPrefs(TaggedStructure prefs) {
        init(prefs);
    }

    public void init(SecurityModuleConfig.AccessController conf) {
        super.init(conf.getProviderClass(), conf.getProperties());
    }

     public String toString() {
        return "AccessC["+
                "ac "+super.toString()+" ac]";
    }

    /**
     * Accepts only AccessControllerPrefs, then lets the parent compare properties and provider
     * class.
     */
    public boolean equals(Object o) {
        if (o == null) return false;
        if (o instanceof AccessControllerPrefs) {
            return super.equals(o);
        } else {
            return false;
        }
    }
}
