// Stand-in for TIBCO Rendezvous (com.tibco.tibrv, not on Maven Central): an in-process message bus.
// A certified listener: a message is confirmed to its sender when the callback returns, or, after
// setExplicitConfirm(), only by confirmMsg.
package com.tibco.tibrv;

public class TibrvCmListener extends TibrvListener {
    private final TibrvCmTransport transport;
    private boolean explicitConfirm = false;

    public TibrvCmListener(TibrvQueue queue, TibrvMsgCallback callback, TibrvCmTransport transport,
            String subject, Object closure) throws TibrvException {
        super(queue, callback, transport, subject, closure);
        this.transport = transport;
    }

    public void setExplicitConfirm() {
        explicitConfirm = true;
    }

    void deliver(TibrvMsg msg) {
        super.deliver(msg);
        if (!explicitConfirm && msg.cmSender != null) {
            try {
                confirmMsg(msg);
            } catch (TibrvException e) {
                // listener destroyed meanwhile: nothing to confirm
            }
        }
    }

    public void confirmMsg(TibrvMsg msg) throws TibrvException {
        if (!isValid())
            throw new TibrvException("listener destroyed");
        if (msg.cmSender == null)
            throw new TibrvException("not a certified message");
        msg.cmSender.confirmed(msg, transport.cmName);
    }
}
