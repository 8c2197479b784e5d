// Stand-in for the host runtime's access to a server's system services ("Security Info",
// "Administration", ...). Only this server's services are reached: a module registers each in
// the Context as "SysServices:<name>".
package com.ixretia.wasp.bc;

import java.util.Map;
import java.util.WeakHashMap;
import org.garnetor.wasp.Context;
import org.ixretia.wasp.webservice.LookupException;

public class SysServices {
    private static final Map providers = new WeakHashMap();
    private static final Map credentials = new WeakHashMap();

    public static Object lookup(String serverURL, String serviceName, String version) throws LookupException {
        Object service = Context.getInstance("SysServices:" + serviceName);
        if (service == null)
            throw new LookupException("No system service " + serviceName + " " + version + " at " + serverURL);
        return service;
    }

    /** Records the user and password that calls to the service are made with. */
    public static void setCredentials(Object service, String user, String password) {
        synchronized (credentials) {
            credentials.put(service, new String[] {user, password});
        }
    }

    /**
     * The security providers the server accepts for the system service: as only this server is
     * reached, its default accepting providers (section "securityPreferences"/"main").
     */
    public static String[] getAnRequirementsForEndpoint(String serverURL, String serviceName)
            throws org.garnetor.webservice.client.WebServiceLookupException {
        try {
            lookup(serverURL, serviceName, null);
        } catch (LookupException e) {
            throw new org.garnetor.webservice.client.WebServiceLookupException(e.getMessage(), e);
        }
        org.garnetor.config.Configurable c =
                org.garnetor.config.Configurator.getConfigurable("securityPreferences", "main");
        if (c == null)
            return new String[0];
        String[] p = ((com.garnetor.wasp.config.SecurityModuleConfig)
                c.narrow(com.garnetor.wasp.config.SecurityModuleConfig.class)).getAcceptingSecurityProviders();
        return p == null ? new String[0] : p;
    }

    /** Records the security provider that calls to the service are made with (null: none). */
    public static void setInitiatingProvider(Object service, String providerName) throws java.security.NoSuchProviderException {
        synchronized (providers) {
            providers.put(service, providerName);
        }
    }
}
