// Stand-in for the host server runtime: what a message carries through the server besides its
// SOAP envelope: the call context data and the message properties (both maps, copied when a
// clone is asked for; the call data, like the call's own, as a HierarchicalMap). Stored, it
// keeps only the entries that can be stored (not, e.g., the transport connection).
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
        this(callData(callContext == null ? null : callContext.getContextData(), clone), data(messageProperties, clone));
    }

    protected ContextHolder(ContextHolder other, boolean clone) {
        this(callData(other.callContextData, clone), data(other.messageProperties, clone));
    }

    private static Map callData(Map m, boolean clone) {
        if (m != null && !clone)
            return m;
        Map copy = new com.garnetor.util.HierarchicalMap(null);
        if (m != null)
            copy.putAll(m);
        return copy;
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

    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        out.writeObject(storable(callContextData));
        out.writeObject(storable(messageProperties));
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        callContextData = callData((Map) in.readObject(), true);
        messageProperties = (Map) in.readObject();
    }

    private static Map storable(Map m) {
        Map kept = new HashMap();
        for (Object o : m.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            try {
                java.io.ObjectOutputStream trial = new java.io.ObjectOutputStream(java.io.OutputStream.nullOutputStream());
                trial.writeObject(e.getKey());
                trial.writeObject(e.getValue());
                kept.put(e.getKey(), e.getValue());
            } catch (java.io.IOException notStorable) {
                // left out
            }
        }
        return kept;
    }
}
