// Stand-in for the host web-service runtime's older view of the current call: its data by
// key (the call context data of the current request).
package org.garnetor.webservice;

import java.util.Map;

public class CallContext {
    /** Key of the ServiceEndpointContext of the endpoint that handles the call. */
    public static final String PARAMETER_HANDLER_WS_CONTEXT = "wasp.handler.wsContext";

    private final Map data;

    private CallContext(Map data) {
        this.data = data;
    }

    /** The current call, or null outside one. */
    public static CallContext getInstance() {
        org.ixretia.wasp.webservice.CallContext c = org.ixretia.wasp.webservice.Current.getCallContext();
        return c == null ? null : new CallContext(c.getContextData());
    }

    public Object get(String key) {
        if (PARAMETER_HANDLER_WS_CONTEXT.equals(key) && !data.containsKey(key))
            return org.ixretia.wasp.webservice.Current.getServiceEndpointContext();
        return data.get(key);
    }
}
