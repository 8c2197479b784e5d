// Stand-in for the host server runtime: configuration view of per-provider settings
// ("securityProviderPreferences" children of a section).
package com.garnetor.wasp.security;

public interface SecurityProvidersConfigs {
    ProviderConfigBase[] getSecurityProviderPreferences();

    interface ProviderConfigBase {
        String getLocalName();
        String getName();
    }
}
