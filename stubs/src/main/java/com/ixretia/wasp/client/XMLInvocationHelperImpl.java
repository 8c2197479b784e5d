// Stand-in for the host server runtime's client invocation helper. Modules hook into it: a
// confirmer run when a received message has been processed, and a setter run with the
// conversation of an asynchronous answer.
package com.ixretia.wasp.client;

import java.rmi.RemoteException;
import org.ixretia.wasp.async.AsyncConversation;

public final class XMLInvocationHelperImpl {
    public interface LooselyBoundConfirmer {
        void perform();
    }

    public interface LooselyBoundMessageSetter {
        void perform(AsyncConversation conversation) throws RemoteException;
    }

    private static LooselyBoundConfirmer confirmer;
    private static LooselyBoundMessageSetter messageNumberSetter;

    private XMLInvocationHelperImpl() {
    }

    public static synchronized void setConfirmer(LooselyBoundConfirmer c) {
        confirmer = c;
    }

    public static synchronized void setMessageNumberSetter(LooselyBoundMessageSetter s) {
        messageNumberSetter = s;
    }

    /** Runs the confirmer, if one is set. */
    public static void confirm() {
        LooselyBoundConfirmer c;
        synchronized (XMLInvocationHelperImpl.class) {
            c = confirmer;
        }
        if (c != null)
            c.perform();
    }

    /** Runs the message number setter, if one is set. */
    public static void setMessageNumber(AsyncConversation conversation) throws RemoteException {
        LooselyBoundMessageSetter s;
        synchronized (XMLInvocationHelperImpl.class) {
            s = messageNumberSetter;
        }
        if (s != null)
            s.perform(conversation);
    }
}
