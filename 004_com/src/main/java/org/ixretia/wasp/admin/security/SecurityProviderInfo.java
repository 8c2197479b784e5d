package org.ixretia.wasp.admin.security;

import java.io.Serializable;

/** An installed security provider: its name and implementing class. */
public class SecurityProviderInfo implements Serializable {
    public String providerName;
    public String providerClass;

    public SecurityProviderInfo() {
    }

    public SecurityProviderInfo(String providerName, String providerClass) {
        this.providerName = providerName;
        this.providerClass = providerClass;
    }
}
