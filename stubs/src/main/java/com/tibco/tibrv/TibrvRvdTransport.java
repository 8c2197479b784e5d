// Stand-in for TIBCO Rendezvous (com.tibco.tibrv, not on Maven Central): an in-process message bus.
package com.tibco.tibrv;

public class TibrvRvdTransport extends TibrvTransport {
    public TibrvRvdTransport() {
    }
}
