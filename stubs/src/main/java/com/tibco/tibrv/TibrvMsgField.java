// Stand-in for TIBCO Rendezvous (com.tibco.tibrv, not on Maven Central): an in-process message bus.
// One field of a message.
package com.tibco.tibrv;

public class TibrvMsgField {
    public final String name;
    public final Object data;

    TibrvMsgField(String name, Object data) {
        this.name = name;
        this.data = data;
    }
}
