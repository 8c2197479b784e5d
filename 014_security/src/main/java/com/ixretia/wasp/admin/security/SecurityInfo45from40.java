/*
 * Adapts a DefaultSecurityInfo to the SecurityInfoService interface by forwarding each call to the
 * instance given at construction. Provider-name queries pass through unchanged. Permission and
 * provider results are converted: the wrapped permission collection is rebuilt into a
 * PermissionCollection, and each provider bean is copied into a SecurityProviderInfo.
 */
package com.ixretia.wasp.admin.security;

import java.security.AccessControlException;
import java.security.PermissionCollection;

import org.ixretia.wasp.admin.SecurityInfoService;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.admin.security.SecurityProviderInfo;

public class SecurityInfo45from40 implements SecurityInfoService {
    DefaultSecurityInfo wasp40Iface;

    public SecurityInfo45from40(DefaultSecurityInfo wasp40Iface) {
        this.wasp40Iface = wasp40Iface;
    }

    public String[] getDefaultAcceptingSecurityProviders() {
        return wasp40Iface.getDefaultAcceptingSecurityProviders();
    }


    public String[] getAcceptingSPForEndpoint(ServiceEndpoint serviceEndpoint) {

        return wasp40Iface.getAcceptingSPForEndpoint(serviceEndpoint);
    }

    public String[] getAcceptingSPForEndpoint(String endpointName) {

        return wasp40Iface.getAcceptingSPForEndpoint(endpointName);
    }

    public PermissionCollection getDefaultPrincipalPermissions() throws AccessControlException {
        // toPermissionCollection throws RuntimeWrappedException when the collection type or one of
        // its permissions cannot be instantiated, so that exception reaches the caller from here.
        return wasp40Iface.getDefaultPrincipalPermissions().toPermissionCollection();
    }


    public SecurityProviderInfo[] getSecurityProviders() {
        DefaultSecurityInfo.SecurityProvider[] secProviders = wasp40Iface.getSecurityProviders();
        // The output keeps the source's length and order, so provider i becomes spis[i], and an
        // empty source gives an empty array.
        SecurityProviderInfo[] spis = new SecurityProviderInfo[secProviders.length];
        for (int i = 0; i < spis.length; i++) {
            DefaultSecurityInfo.SecurityProvider secProvider = secProviders[i];
            spis[i] = new SecurityProviderInfo(secProvider.providerName, secProvider.providerClass);
        }
        return spis;
    }
}
