package com.ixretia.wasp.mgmt.preferences.security;

import com.garnetor.wasp.config.SecurityModuleConfig;

/** Preference "SecurityPStoreInitParams": the persistent-store parameters of the security module. */
public interface PStoreInitParams {
    SecurityModuleConfig.PStoreInitParams getPStoreInitParams();

    void setPStoreInitParams(SecurityModuleConfig.PStoreInitParams params);
}
