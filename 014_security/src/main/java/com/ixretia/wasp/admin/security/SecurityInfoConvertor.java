/*
 * Supplies a Convertor that serves callers asking for the Security Info service at version 4.5 or
 * 4.6 from a server that exposes the 4.0 DefaultSecurityInfo endpoint. lookup builds a
 * ServiceClient for serverURL plus the fixed endpoint path and obtains a DefaultSecurityInfo proxy
 * from Registry. It returns the proxy wrapped in DefaultSecurityService40Wrapper, which adapts
 * calls through SecurityInfo45from40 and keeps the client for credential and provider settings.
 * getMaintainedServiceItems advertises the supported version pairs.
 */
package com.ixretia.wasp.admin.security;

import com.ixretia.wasp.bc.Converted;
import com.ixretia.wasp.bc.Convertor;

import java.security.NoSuchProviderException;
import java.util.Map;

import org.garnetor.security.Credentials;
import org.ixretia.wasp.webservice.LookupException;
import org.ixretia.wasp.webservice.Registry;
import org.ixretia.wasp.webservice.ServiceClient;

public class SecurityInfoConvertor implements Convertor{

    /**
     * Appended verbatim to serverURL with no separator handling, so serverURL must not already end
     * with the path separator.
     */
    private final static String SECURITY_INFO_ENDPOINT_40 = "/admin/DefaultSecurityInfo";

    /**
     * Holds two entries that both map source version 4.0 on the same endpoint, one to target 4.5
     * and one to 4.6. getMaintainedServiceItems returns this array itself.
     */
    private Convertor.SysServiceItem[] conversionTable = {
        new Convertor.SysServiceItem() {
            public String getServiceName() {
                return "Security Info";
            }

            public String getSourceVersion() {
                return "4.0";
            }

            public String getTargetVersion() {
                return "4.5";
            }

            public String getServiceEndpoint() {
                return SECURITY_INFO_ENDPOINT_40;
            }
        },
         new Convertor.SysServiceItem() {
            public String getServiceName() {
                return "Security Info";
            }

            public String getSourceVersion() {
                return "4.0";
            }

            public String getTargetVersion() {
                return "4.6";
            }

            public String getServiceEndpoint() {
                return SECURITY_INFO_ENDPOINT_40;
            }
        }

    };


    /**
     * Adds the Converted view to the adapter. It remembers the convertor that produced it and the
     * ServiceClient used for the lookup, so credentials and the initiating provider can later be
     * set on that same client.
     */
    static class DefaultSecurityService40Wrapper extends SecurityInfo45from40 implements Converted {

        private Convertor convertor = null;
        private ServiceClient sc = null;

        DefaultSecurityService40Wrapper(Convertor convertor, DefaultSecurityInfo si40, ServiceClient sc) {
            super(si40);
            this.convertor = convertor;
            this.sc = sc;
        }

        public Convertor getConvertor() {
            return convertor;
        }

        public ServiceClient getServiceClient() {
            return sc;
        }

        public void setCredentials(Credentials[] credentials) {
            // Applies to the client created during lookup, not to the adapter object itself.
            org.garnetor.wasp.WaspSecurity.setCredentials(sc, credentials);
        }

        public void setInitiatingProvider(String providerName) throws NoSuchProviderException {
            org.garnetor.wasp.WaspSecurity.setInitiatingProvider(sc, providerName);
        }
    }

    /**
     * The two lookup overloads differ only in whether lookupParams is passed to
     * ServiceClient.create. Neither overload uses SERVICE_NAME, sourceVersion or requestedVersion.
     */
    public Object lookup(String SERVICE_NAME, String serverURL, String sourceVersion, String requestedVersion, Map lookupParams) throws IllegalArgumentException, LookupException {
        DefaultSecurityInfo si40 = null;
        // Resolves the DefaultSecurityInfo class by name on first use and caches it in the static
        // defaultSecurityInfoClass for later lookups.
        ServiceClient sc = ServiceClient.create(serverURL + SECURITY_INFO_ENDPOINT_40, defaultSecurityInfoClass == null ? (defaultSecurityInfoClass = classForName("com.ixretia.wasp.admin.security.DefaultSecurityInfo")) : defaultSecurityInfoClass, lookupParams);
        si40 = (DefaultSecurityInfo) Registry.lookup(sc);
        // A null proxy is turned into LookupException, so callers never receive a wrapper around
        // null.
        if (si40 == null) {
            throw new LookupException("Lookup failed, the returned proxy is null");
        }
        return new DefaultSecurityService40Wrapper(this, si40, sc);
    }

    public Object lookup(String SERVICE_NAME, String serverURL, String sourceVersion, String requestedVersion) throws IllegalArgumentException, LookupException {
        DefaultSecurityInfo si40 = null;
        ServiceClient sc = ServiceClient.create(serverURL + SECURITY_INFO_ENDPOINT_40, defaultSecurityInfoClass == null ? (defaultSecurityInfoClass = classForName("com.ixretia.wasp.admin.security.DefaultSecurityInfo")) : defaultSecurityInfoClass);
        si40 = (DefaultSecurityInfo) Registry.lookup(sc);
        if (si40 == null) {
            throw new LookupException("Lookup failed, the returned proxy is null");
        }
        return new DefaultSecurityService40Wrapper(this, si40, sc);
    }

    public SysServiceItem[] getMaintainedServiceItems() {
        return conversionTable;
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so a missing class
     * surfaces as an Error instead of a declared exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class defaultSecurityInfoClass;

}
