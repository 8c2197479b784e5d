// Stand-in for TIBCO Rendezvous (com.tibco.tibrv, not on Maven Central): an in-process message bus.
// Certified messaging: each message sent gets the next sequence number of this transport; when a
// listener confirms it, the advisory _RV.INFO.RVCM.DELIVERY.CONFIRM.<subject> (fields seqno,
// listener) goes to the listeners on this transport.
package com.tibco.tibrv;

public class TibrvCmTransport extends TibrvTransport {
    final String cmName;
    private long lastSequence = 0;

    public TibrvCmTransport(TibrvRvdTransport transport, String cmName, boolean requestOld) {
        this.cmName = cmName;
    }

    public void send(TibrvMsg msg) throws TibrvException {
        synchronized (this) {
            msg.cmSequence = ++lastSequence;
        }
        msg.cmSender = this;
        super.send(msg);
    }

    void confirmed(TibrvMsg msg, String listenerName) throws TibrvException {
        TibrvMsg advisory = new TibrvMsg();
        advisory.setSendSubject("_RV.INFO.RVCM.DELIVERY.CONFIRM." + msg.sendSubject);
        advisory.update("seqno", Long.valueOf(msg.cmSequence), TibrvMsg.U32);
        if (listenerName != null)
            advisory.update("listener", listenerName);
        TibrvTransport.deliver(advisory, this);
    }
}
