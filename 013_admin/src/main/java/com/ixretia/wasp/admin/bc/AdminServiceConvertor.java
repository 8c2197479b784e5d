/*
 * Registers conversions that let a client asking for admin service versions 4.5 or 4.6 reach a 4.0
 * server. lookup builds a client for the 4.0 admin endpoint on the given server, looks up its
 * proxy, and wraps it in AdminService40Converted together with this convertor, the client and the
 * URL.
 */
package com.ixretia.wasp.admin.bc;

import com.ixretia.wasp.bc.Convertor;
import java.util.Map;
import org.ixretia.wasp.webservice.LookupException;
import org.ixretia.wasp.webservice.Registry;
import org.ixretia.wasp.webservice.ServiceClient;

/** Serves the current admin service API ("Administration" 4.5 and 4.6) from a 4.0 server. */
public class AdminServiceConvertor implements Convertor {
    private static final String ADMIN_SERVICE_ENDPOINT_40 = "/admin/AdminService";

    /**
     * Every item names the same service, source version and endpoint; only the target version
     * differs.
     */
    private static SysServiceItem item(final String targetVersion) {
        return new SysServiceItem() {
            public String getServiceName() {
                return "Administration";
            }

            public String getSourceVersion() {
                return "4.0";
            }

            public String getTargetVersion() {
                return targetVersion;
            }

            public String getServiceEndpoint() {
                return ADMIN_SERVICE_ENDPOINT_40;
            }
        };
    }

    private final SysServiceItem[] conversionTable = {item("4.5"), item("4.6")};

    public Object lookup(String serviceName, String serverURL, String sourceVersion, String requestedVersion)
            throws IllegalArgumentException, LookupException {
        // Delegates with no lookup parameters.
        return lookup(serviceName, serverURL, sourceVersion, requestedVersion, null);
    }

    public Object lookup(String serviceName, String serverURL, String sourceVersion, String requestedVersion, Map lookupParams)
            throws IllegalArgumentException, LookupException {
        ServiceClient sc = ServiceClient.create(serverURL + ADMIN_SERVICE_ENDPOINT_40,
                com.ixretia.wasp.admin.AdminService.class, lookupParams);
        com.ixretia.wasp.admin.AdminService ref = (com.ixretia.wasp.admin.AdminService) Registry.lookup(sc);
        // A null proxy is reported as LookupException rather than returned.
        if (ref == null)
            throw new LookupException("Lookup failed, the returned proxy is null");
        return new AdminService40Converted(this, sc, ref, serverURL);
    }

    public SysServiceItem[] getMaintainedServiceItems() {
        return conversionTable;
    }
}
