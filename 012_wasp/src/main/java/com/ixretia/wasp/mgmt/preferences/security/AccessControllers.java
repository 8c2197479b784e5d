package com.ixretia.wasp.mgmt.preferences.security;

import com.garnetor.wasp.config.SecurityModuleConfig;

/** Preference "SecurityAccessControllers": the access controller of the security module. */
public interface AccessControllers {
    SecurityModuleConfig.AccessController getAccessController();

    void setAccessController(SecurityModuleConfig.AccessController accessController);
}
