/*
 * Declares the contract for querying security configuration: which security providers are accepted
 * by default or for a given endpoint, the default principal's permissions, and the configured
 * providers. Permissions are returned as a WrappedPermissionCollection and providers as the nested
 * serializable bean, so both can be carried by value between caller and implementation.
 */
package com.ixretia.wasp.admin.security;

import com.garnetor.wasp.config.SecurityModuleConfig;

import java.io.Serializable;
import java.security.AccessControlException;

import org.ixretia.wasp.admin.ServiceEndpoint;

public interface DefaultSecurityInfo {
    // info to client methods
    String[] getDefaultAcceptingSecurityProviders();

    String[] getAcceptingSPForEndpoint(ServiceEndpoint serviceEndpoint);

    String[] getAcceptingSPForEndpoint(String endpointName);

    /**
     * Returns the wrapped form rather than a PermissionCollection, and callers rebuild the real
     * collection with toPermissionCollection, as SecurityInfo45from40 does.
     */
    WrappedPermissionCollection getDefaultPrincipalPermissions() throws AccessControlException;

    SecurityProvider[] getSecurityProviders();


    /**
     * Plain bean with public fields and a no-arg constructor. SecurityInfo45from40 reads the
     * fields directly when it copies them into SecurityProviderInfo.
     */
    class SecurityProvider implements Serializable, SecurityModuleConfig.SecurityProvider {
        public String providerName;
        public String providerClass;

        public SecurityProvider() {

        }

        public SecurityProvider(String providerName, String providerClass) {
            this.providerName = providerName;
            this.providerClass = providerClass;
        }

        public String getProviderName() {
            return providerName;
        }

        public void setProviderName(String name) {
            this.providerName = name;
        }

        public String getProviderClass() {
            return providerClass;
        }

        public void setProviderClass(String className) {
            this.providerClass = className;
        }
    }
}
