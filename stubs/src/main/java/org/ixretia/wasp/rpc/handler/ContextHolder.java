// Stand-in for the host server runtime: what a message carries through the server besides its
// SOAP envelope: the call context data and the message properties (both maps, copied when a
// clone is asked for).
package org.ixretia.wasp.rpc.handler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import org.ixretia.wasp.webservice.CallContext;

public class ContextHolder implements Serializable {
    private static final long serialVersionUID = 1L;

    private Map callContextData;
    private Map messageProperties;

    public ContextHolder() {
        this(new HashMap(), new HashMap());
    }

    private ContextHolder(Map callContextData, Map messageProperties) {
        this.callContextData = callContextData;
        this.messageProperties = messageProperties;
    }

    protected ContextHolder(CallContext callContext, Map messageProperties, boolean clone) {
        this(data(callContext == null ? null : callContext.getContextData(), clone), data(messageProperties, clone));
    }

    protected ContextHolder(ContextHolder other, boolean clone) {
        this(data(other.callContextData, clone), data(other.messageProperties, clone));
    }

    private static Map data(Map m, boolean clone) {
        if (m == null)
            return new HashMap();
        return clone ? new HashMap(m) : m;
    }

    public Map getCallContextData() {
        return callContextData;
    }

    public Map getMessageProperties() {
        return messageProperties;
    }
}
