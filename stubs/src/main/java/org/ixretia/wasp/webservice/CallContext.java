// Stand-in for the host runtime's context of one call: data that the transport, the
// interceptors and the service share while a request is processed.
package org.ixretia.wasp.webservice;

import java.util.Map;

public interface CallContext {
    Map getContextData();

    /** For the context of a client (stub): that client; null for the context of a call. */
    default ServiceClient getServiceClient() {
        return null;
    }
}
