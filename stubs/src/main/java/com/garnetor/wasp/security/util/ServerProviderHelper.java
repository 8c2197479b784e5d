// Stand-in for the host security runtime: the endpoint a provider call is about (given in
// the parameters under "WSCONTEXT_KEY", else the endpoint of the current request).
package com.garnetor.wasp.security.util;

import java.util.Map;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.ServiceEndpointContext;

public class ServerProviderHelper {
    public static ServiceEndpointContext getServiceEndpointContext(Map params) {
        Object c = params == null ? null : params.get("WSCONTEXT_KEY");
        if (c instanceof ServiceEndpointContext)
            return (ServiceEndpointContext) c;
        ServiceEndpointContext current = Current.getServiceEndpointContext();
        if (current == null)
            throw new IllegalStateException("No service endpoint given");
        return current;
    }
}
