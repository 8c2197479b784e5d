// Stand-in for the host server runtime: settings of one endpoint that the runtime and the
// security layer share (context data keyed by name).
package org.ixretia.wasp.webservice;

import java.util.Map;

public interface ServiceEndpointContext {
    Map getContextData();

    ServiceEndpoint getServiceEndpoint();
}
