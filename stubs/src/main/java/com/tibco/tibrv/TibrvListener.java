// Stand-in for TIBCO Rendezvous (com.tibco.tibrv, not on Maven Central): an in-process message bus.
// Listens on a subject: each matching message is put on the queue for its callback.
package com.tibco.tibrv;

public class TibrvListener {
    final String subject;
    final TibrvQueue queue;
    final TibrvMsgCallback callback;
    final TibrvTransport transport;
    private volatile boolean valid = true;

    public TibrvListener(TibrvQueue queue, TibrvMsgCallback callback, TibrvTransport transport,
            String subject, Object closure) throws TibrvException {
        if (subject == null || subject.length() == 0)
            throw new TibrvException("empty subject");
        this.queue = queue;
        this.callback = callback;
        this.subject = subject;
        this.transport = transport;
        synchronized (TibrvTransport.listeners) {
            TibrvTransport.listeners.add(this);
        }
    }

    void post(final TibrvMsg msg) {
        queue.post(new Runnable() {
            public void run() {
                if (valid)
                    deliver(msg);
            }
        });
    }

    void deliver(TibrvMsg msg) {
        callback.onMsg(this, msg);
    }

    public boolean isValid() {
        return valid;
    }

    public void destroy() {
        valid = false;
        synchronized (TibrvTransport.listeners) {
            TibrvTransport.listeners.remove(this);
        }
    }
}
