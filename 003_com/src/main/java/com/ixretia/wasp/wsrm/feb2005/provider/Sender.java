package com.ixretia.wasp.wsrm.feb2005.provider;

import com.ixretia.wasp.wsrm.feb2005.msgstore.MessageStore;
import com.ixretia.wasp.wsrm.feb2005.threadpool.Job;
import com.ixretia.wasp.wsrm.feb2005.threadpool.LeaderFollowerThreadPool;

import org.ixretia.logging.Category;

/**
 * Thread which calls 'get' method of the supplied message store and the delivery/send of
 * gotten messages.
 */
public class Sender implements Job {

    /**
     * Service log category
     */
    private static final Category log = Category.getCategory("com.ixretia.wasp.wsrm.feb2005.provider.Sender");

    /**
     * Time to sleep before retrying to obtain the next message to process.
     */
    private static final int BREAK = 1000;
    /**
     * Message store used for processing.
     */
    private MessageStore store;

    public Sender(MessageStore store) {
        this.store = store;
    }

    /**
     * The pool calls this per leader thread, and every path that returns must call nextThread so
     * leadership passes on. Leadership is given up before message.handle, so another thread can
     * take the next message meanwhile.
     */
    public void handle(LeaderFollowerThreadPool pool, int id) {
        try {
            WSRMMessage message = null;
            try {
                message = (WSRMMessage) store.get();
            } catch (ThreadDeath td) {
                // ThreadDeath is logged at debug level and not rethrown.
                log.debug("probably stopping server", td);
                pool.nextThread();
                return;
            } catch (Throwable e) {
                log.warn("exception while retrieving message from store " + store, e);
                // Don't spin, sleep 1 second
                try {
                    // The one-second pause keeps a failing store from being polled in a tight
                    // loop. An interrupt during the sleep is dropped.
                    Thread.sleep(BREAK);
                } catch (InterruptedException ie) {
                }

                pool.nextThread();
                return;
            }

            // if no message. For example when suspend method is called.
            if (message == null) {
                // release leadership
                pool.nextThread();
                return;
            }

            if (pool.nextThread())
                return; // only release leadership
            // handle the message
            message.handle();
        } catch (ThreadDeath td) {
            log.debug("probably stopping server", td);
        } catch (Throwable t) {
            log.warn("exception while performing invocation", t);
        }
    }
}
