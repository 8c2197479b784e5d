// Stand-in for TIBCO Rendezvous (com.tibco.tibrv, not on Maven Central): an in-process message bus.
// A transport: sends to every listener whose subject matches (tokens split by '.', '*' matches one
// token, '>' the rest).
package com.tibco.tibrv;

import java.util.ArrayList;
import java.util.List;

public abstract class TibrvTransport {
    static final List<TibrvListener> listeners = new ArrayList<TibrvListener>();
    private boolean valid = true;

    public void send(TibrvMsg msg) throws TibrvException {
        if (!valid)
            throw new TibrvException("transport destroyed");
        if (msg.sendSubject == null)
            throw new TibrvException("no send subject");
        deliver(msg, null);
    }

    /** Delivers to the matching listeners (only those on the given transport, when one is given). */
    static void deliver(TibrvMsg msg, TibrvTransport only) {
        List<TibrvListener> targets = new ArrayList<TibrvListener>();
        synchronized (listeners) {
            for (TibrvListener l : listeners)
                if ((only == null || l.transport == only) && matches(l.subject, msg.sendSubject))
                    targets.add(l);
        }
        for (TibrvListener l : targets)
            l.post(msg.copy());
    }

    static boolean matches(String pattern, String subject) {
        String[] p = pattern.split("\\.");
        String[] s = subject.split("\\.");
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals(">"))
                return s.length > i;
            if (i >= s.length || !(p[i].equals("*") || p[i].equals(s[i])))
                return false;
        }
        return p.length == s.length;
    }

    public void destroy() {
        valid = false;
    }
}
