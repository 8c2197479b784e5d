// Stand-in for the host runtime's call context: a map of the call's data.
package com.ixretia.wasp.webservice;

import java.util.HashMap;
import java.util.Map;
import org.ixretia.wasp.webservice.CallContext;

public class CallContextImpl implements CallContext {
    /** What the servlet transport binds to the thread for the request it serves. */
    public static class ServletData {
        public Object servlet;
        public Object servletRequest;
        public Object servletResponse;
    }

    private final Map contextData;

    public CallContextImpl() {
        this(null, null);
    }

    /** The call's data, with the entries of the second map copied in. */
    public CallContextImpl(Map contextData, Map copied) {
        this.contextData = contextData != null ? contextData : new HashMap();
        if (copied != null)
            this.contextData.putAll(copied);
    }

    public Map getContextData() {
        return contextData;
    }
}
