/*
 * Lists the transport preference sets of a 4.0 server as reported by ConfigurationHelper.
 */
package com.ixretia.wasp.admin.bc.preference;

import com.ixretia.wasp.admin.AdminService;
import com.ixretia.wasp.admin.bc.ConfigurationHelper;
import java.util.Set;
import org.ixretia.wasp.admin.AdminServiceException;

/** The transport preference sets a 4.0 server offers; none when it cannot be asked. */
public class WASP40TransportPreferences {
    public static WASP40ServerPreference[] getTransports(AdminService service) {
        try {
            Set set = ConfigurationHelper.getTransportsPrefsList(service);
            // The array follows the set's iteration order.
            return (WASP40ServerPreference[]) set.toArray(new WASP40ServerPreference[set.size()]);
        } catch (AdminServiceException e) {
            // A failed query gives an empty array, so callers cannot tell failure from a server
            // with no transports.
            return new WASP40ServerPreference[0];
        }
    }
}
