// Stand-in for the host runtime's access to a server's system services ("Security Info",
// "Administration", ...): a client of the named service at the address of the server (e.g.
// http://localhost:8080/wasp), calling it over the transport of the address (SoapHttpProxy).
// The system services and the paths a server publishes them at are those of the shipped
// configuration:
//   "Administration" 4.5, 4.6, 5.0   /mgmt/AdminService    org.ixretia.wasp.mgmt.AdminService
//   "Administration" 4.0             /admin/AdminService   com.ixretia.wasp.admin.AdminService
//   "Security Info" 4.5, 4.6         /admin/SecurityInfo   org.ixretia.wasp.admin.SecurityInfoService
// A null version is the newest.
package com.ixretia.wasp.bc;

import com.ixretia.wasp.webservice.SoapHttpProxy;
import java.util.HashMap;
import java.util.Map;
import org.ixretia.wasp.webservice.LookupException;

public class SysServices {
    private static final String[][] SERVICES = {
            {"Administration", "5.0", "/mgmt/AdminService", "org.ixretia.wasp.mgmt.AdminService"},
            {"Administration", "4.6", "/mgmt/AdminService", "org.ixretia.wasp.mgmt.AdminService"},
            {"Administration", "4.5", "/mgmt/AdminService", "org.ixretia.wasp.mgmt.AdminService"},
            {"Administration", "4.0", "/admin/AdminService", "com.ixretia.wasp.admin.AdminService"},
            {"Security Info", "4.6", "/admin/SecurityInfo", "org.ixretia.wasp.admin.SecurityInfoService"},
            {"Security Info", "4.5", "/admin/SecurityInfo", "org.ixretia.wasp.admin.SecurityInfoService"}};
    private static final String PROVIDER = "SysServices.initiatingProvider";

    private static String[] find(String serviceName, String version) {
        for (int i = 0; i < SERVICES.length; i++)
            if (SERVICES[i][0].equals(serviceName) && (version == null || SERVICES[i][1].equals(version)))
                return SERVICES[i];
        return null;
    }

    public static Object lookup(String serverURL, String serviceName, String version) throws LookupException {
        String[] service = find(serviceName, version);
        if (service == null)
            throw new LookupException("No system service " + serviceName + " " + version + " at " + serverURL);
        if (serverURL == null)
            throw new LookupException("No server address for the system service " + serviceName);
        try {
            return SoapHttpProxy.create(serverURL.replaceAll("/+$", "") + service[2], Class.forName(service[3]), new HashMap());
        } catch (ClassNotFoundException e) {
            throw new LookupException("Cannot call the system service " + serviceName + ": " + e);
        }
    }

    /** Records the user and password that calls to the service are made with. */
    public static void setCredentials(Object service, String user, String password) {
        Map properties = SoapHttpProxy.getProperties(service);
        if (properties == null)
            return;
        synchronized (properties) {
            properties.put("SysServices.user", user);
            properties.put("SysServices.password", password == null ? "" : password);
            provide(properties);
        }
    }

    /**
     * The security providers the server accepts for the system service, as its "Security Info"
     * service tells for the service's path (a single "no" is none).
     */
    public static String[] getAnRequirementsForEndpoint(String serverURL, String serviceName)
            throws org.garnetor.webservice.client.WebServiceLookupException {
        String[] service = find(serviceName, null);
        try {
            if (service == null)
                throw new LookupException("No system service " + serviceName + " at " + serverURL);
            org.ixretia.wasp.admin.SecurityInfoService info =
                    (org.ixretia.wasp.admin.SecurityInfoService) lookup(serverURL, "Security Info", null);
            org.ixretia.wasp.admin.ServiceEndpoint endpoint = new org.ixretia.wasp.admin.ServiceEndpoint(service[2], null);
            endpoint.transportMethod = 2;
            String[] p = info.getAcceptingSPForEndpoint(endpoint);
            return p == null || (p.length == 1 && "no".equals(p[0])) ? new String[0] : p;
        } catch (LookupException | RuntimeException e) {
            throw new org.garnetor.webservice.client.WebServiceLookupException(e.getMessage(), e);
        }
    }

    /**
     * Records the security provider that calls to the service are made with (null: none). The
     * recorded credentials go with the calls as HTTP Basic when a provider is set.
     */
    public static void setInitiatingProvider(Object service, String providerName) throws java.security.NoSuchProviderException {
        Map properties = SoapHttpProxy.getProperties(service);
        if (properties == null)
            return;
        synchronized (properties) {
            if (providerName == null)
                properties.remove(PROVIDER);
            else
                properties.put(PROVIDER, providerName);
            provide(properties);
        }
    }

    private static void provide(Map properties) {
        if (properties.get(PROVIDER) != null && properties.get("SysServices.user") != null) {
            properties.put("http.basicUserName", properties.get("SysServices.user"));
            properties.put("http.basicPassword", properties.get("SysServices.password"));
        } else {
            properties.remove("http.basicUserName");
            properties.remove("http.basicPassword");
        }
    }
}
