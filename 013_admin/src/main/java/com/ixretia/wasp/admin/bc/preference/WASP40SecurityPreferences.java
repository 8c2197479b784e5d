/*
 * Lists the six 4.0 security preference sets, each bound to the given admin service.
 */
package com.ixretia.wasp.admin.bc.preference;

import com.ixretia.wasp.admin.AdminService;

/** The security preference sets a 4.0 server offers. */
public class WASP40SecurityPreferences {
    public static WASP40ServerPreference[] getSecurityPreferences(AdminService service) {
        // Builds new objects on every call, always in this fixed order.
        return new WASP40ServerPreference[] {
            new WASP40Security(service),
            new WASP40SecurityProviders(service),
            new WASP40SecurityProperties(service),
            new WASP40SecurityAccessControllers(service),
            new WASP40SecurityUpdateablePolicy(service),
            new WASP40SecurityPStoreInitParams(service),
        };
    }
}
