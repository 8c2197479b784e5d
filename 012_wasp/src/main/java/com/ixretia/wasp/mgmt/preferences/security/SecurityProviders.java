/*
 * View interface that the security module section is narrowed to for the SecurityProviders set:
 * the provider list, the name of the initiating provider and the names of the accepting ones.
 */
package com.ixretia.wasp.mgmt.preferences.security;

import com.garnetor.wasp.config.SecurityModuleConfig;

/** Preference "SecurityProviders": installed, initiating and accepting security providers. */
public interface SecurityProviders {
    SecurityModuleConfig.SecurityProvider[] getSecurityProviders();

    void setSecurityProviders(SecurityModuleConfig.SecurityProvider[] providers);

    String getInitiatingSecurityProvider();

    void setInitiatingSecurityProvider(String providerName);

    String[] getAcceptingSecurityProviders();

    void setAcceptingSecurityProviders(String[] providerNames);
}
