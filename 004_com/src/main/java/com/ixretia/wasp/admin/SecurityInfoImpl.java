/*
 * Answers security queries by delegating to static WaspSecurity methods and to the configuration
 * system. The lookups of accepting security providers all end in the same WaspSecurity call. They
 * fall back to the default lookup when the endpoint, its path or its name is missing. A
 * WebServiceLookupException becomes an empty array, not an error. Provider listing reads the
 * security module configuration only when the installed security info reports authentication
 * support as "true".
 */
package com.ixretia.wasp.admin;

import com.garnetor.wasp.config.SecurityModuleConfig;

import java.security.AccessControlException;
import java.security.PermissionCollection;
import java.util.ArrayList;

import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.garnetor.wasp.Context;
import org.garnetor.wasp.WaspSecurity;
import org.garnetor.webservice.client.WebServiceLookupException;
import org.ixretia.wasp.admin.SecurityInfoService;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.admin.security.SecurityProviderInfo;

/**
 * SecurityInfoImpl is an implementation of SecurityInfoService, a service
 * to obtain Security specific informations.
 *
 */
public class SecurityInfoImpl implements SecurityInfoService {

    /**
     * Shared empty result for failed lookups, so no new array is allocated on each failure.
     */
    private static final String[] STR_ARR_0 = new String[0];

    /**
     * @see SecurityInfoService#getDefaultAcceptingSecurityProviders()
     */
    public String[] getDefaultAcceptingSecurityProviders() {
        String[] retVal;
        try {
            retVal = WaspSecurity.getAnRequirementsForEndpoint(null, null);
        } catch (WebServiceLookupException e) {
            // A failed lookup is reported as "no providers" instead of propagating the exception.
            retVal = STR_ARR_0;
        }
        return retVal;
    }

    /**
     * @see SecurityInfoService#getAcceptingSPForEndpoint(ServiceEndpoint)
     */
    public String[] getAcceptingSPForEndpoint(ServiceEndpoint endpoint) {
        // Without an endpoint or its path there is nothing endpoint-specific to look up, so the
        // defaults are returned.
        if (endpoint == null || endpoint.path == null) {
            return getDefaultAcceptingSecurityProviders();
        }
        return getAcceptingSPForEndpoint(endpoint.path, endpoint.transportMethod);
    }

    /**
     * @see SecurityInfoService#getAcceptingSPForEndpoint(String)
     */
    public String[] getAcceptingSPForEndpoint(String endpointName) {
        if (endpointName == null) {
            return getDefaultAcceptingSecurityProviders();
        }
        // Name-only lookups use transport method 2, which makes the flag passed below false.
        return getAcceptingSPForEndpoint(endpointName, 2);
    }

    private String[] getAcceptingSPForEndpoint(String endpointName, int transportMethod) {
        String[] retVal;
        try {
            // The transport method is reduced to a boolean: 4 gives true, and 2 or any other value
            // gives false.
            retVal = WaspSecurity.getAnRequirementsForEndpoint(null, endpointName, transportMethod == 4);
        } catch (WebServiceLookupException e) {
            retVal = STR_ARR_0;
        }
        return retVal;
    }

    /**
     * @see SecurityInfoService#getDefaultPrincipalPermissions()
     */
    public PermissionCollection getDefaultPrincipalPermissions() throws AccessControlException {
        return WaspSecurity.getDefaultPrincipalPermissions();
    }


    private static final SecurityProviderInfo[] EMPTY_SEC_PROVS_ARR = new SecurityProviderInfo[0];

    /**
     * @see SecurityInfoService#getSecurityProviders()
     */
    public SecurityProviderInfo[] getSecurityProviders() {
        Object anSupported = WaspSecurity.getInstalledSecurityInfo()
            .get("AUTHENTICATION_SUPPORTED");
        // Only a value equal to the string "true" enables the listing; a missing key or any other
        // value returns the shared empty array.
        if (anSupported != null && anSupported.equals("true")) {
            Configurator configurator = (Configurator) Context.getInstance("org.garnetor.config.Configurator");
            Configurable conf = Configurator.getConfigurable("securityPreferences", "main");
            // Provider definitions come from the "main" configurable of "securityPreferences",
            // viewed as SecurityModuleConfig.
            SecurityModuleConfig secConf = (SecurityModuleConfig) conf.narrow(SecurityModuleConfig.class);
            SecurityModuleConfig.SecurityProvider[] secProvs = secConf.getSecurityProviders();
            if (secProvs == null) {
                // A configuration without providers yields a fresh empty array, not the shared
                // constant.
                return new SecurityProviderInfo[0];
            }
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < secProvs.length; i++) {
                SecurityModuleConfig.SecurityProvider keyStoreConfig = secProvs[i];
                // Each configured provider contributes its name and class, in configuration order.
                arrayList.add(new SecurityProviderInfo(keyStoreConfig.getProviderName(), keyStoreConfig.getProviderClass()));
            }
            SecurityProviderInfo[] result = new SecurityProviderInfo[arrayList.size()];
            return (SecurityProviderInfo[]) arrayList.toArray(result);
        }
        return EMPTY_SEC_PROVS_ARR;
    }

}
