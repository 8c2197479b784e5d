// Stand-in for TIBCO Rendezvous (com.tibco.tibrv, not on Maven Central): an in-process message bus.
// Certified-messaging properties of a message.
package com.tibco.tibrv;

public class TibrvCmMsg {
    public static void setTimeLimit(TibrvMsg msg, double seconds) throws TibrvException {
        if (seconds < 0)
            throw new TibrvException("negative time limit");
        msg.cmTimeLimit = seconds;
    }

    /** The sequence number the CM transport gave the message when sending it (0 if none). */
    public static long getSequence(TibrvMsg msg) throws TibrvException {
        return msg.cmSequence;
    }
}
