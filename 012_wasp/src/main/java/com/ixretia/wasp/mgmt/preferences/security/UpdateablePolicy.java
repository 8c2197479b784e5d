package com.ixretia.wasp.mgmt.preferences.security;

import com.garnetor.wasp.config.SecurityModuleConfig;

/** Preference "SecurityUpdateablePolicy": the updateable policy of the security module. */
public interface UpdateablePolicy {
    SecurityModuleConfig.UpdateablePolicy getUpdateablePolicy();

    void setUpdateablePolicy(SecurityModuleConfig.UpdateablePolicy policy);
}
