// Stand-in for TIBCO Rendezvous (com.tibco.tibrv, not on Maven Central): an in-process message bus.
package com.tibco.tibrv;

public interface TibrvMsgCallback {
    void onMsg(TibrvListener listener, TibrvMsg msg);
}
