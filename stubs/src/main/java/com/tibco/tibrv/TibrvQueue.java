// Stand-in for TIBCO Rendezvous (com.tibco.tibrv, not on Maven Central): an in-process message bus.
// An event queue: deliveries wait here until dispatch() runs them.
package com.tibco.tibrv;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TibrvQueue {
    private final LinkedBlockingQueue<Runnable> events = new LinkedBlockingQueue<Runnable>();

    void post(Runnable event) {
        events.add(event);
    }

    /** Runs the next event, waiting for it at most the given seconds; false if none came. */
    public boolean timedDispatch(double seconds) throws InterruptedException {
        Runnable event = events.poll((long) (seconds * 1000), TimeUnit.MILLISECONDS);
        if (event == null)
            return false;
        event.run();
        return true;
    }

    /** Drops the events not yet dispatched; the queue takes no more dispatches' work. */
    public void destroy() {
        events.clear();
    }
}
