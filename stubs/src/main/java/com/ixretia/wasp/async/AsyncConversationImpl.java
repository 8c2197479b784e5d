// Stand-in for the host server runtime: an asynchronous call of a client, with the call context
// it was made in and the answer (a message) once it comes.
package com.ixretia.wasp.async;

import org.ixretia.wasp.async.AsyncCallback;
import org.ixretia.wasp.async.AsyncConversation;
import org.ixretia.wasp.webservice.CallContext;

public class AsyncConversationImpl implements AsyncConversation {
    private final CallContext callContext;
    private AsyncCallback callback;
    private Object response;
    private boolean done;
    private boolean finished;

    public AsyncConversationImpl(CallContext callContext) {
        this.callContext = callContext;
    }

    public CallContext getCallContext() {
        return callContext;
    }

    /** The answer came. */
    public void onMessage(Object message) {
        AsyncCallback c;
        synchronized (this) {
            if (finished || done)
                return;
            response = message;
            done = true;
            notifyAll();
            c = callback;
        }
        if (c != null)
            c.onResponse(this);
    }

    public synchronized Object getResponse() {
        return response;
    }

    public void setCallback(AsyncCallback callback) {
        boolean now;
        synchronized (this) {
            this.callback = callback;
            now = done;
        }
        if (now && callback != null)
            callback.onResponse(this);
    }

    public synchronized boolean isDone() {
        return done;
    }

    public synchronized void finish() {
        finished = true;
    }
}
