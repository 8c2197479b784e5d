// Stand-in for the host server runtime: the point of the server's processing of a call where a
// handler took a message out, so that it can be put back later: handed on to the service (server
// input), to the transport (output), or to the waiting client (client input). The short forms
// skip the handler chains.
package org.ixretia.wasp.rpc.handler;

import java.io.Serializable;
import org.ixretia.wasp.webservice.Processing;

public abstract class Bookmark implements Serializable {
    private static final long serialVersionUID = 1L;

    protected transient Processing processing;

    /** Binds the bookmark to the client or endpoint the message belongs to. */
    public void init(Processing processing) {
        this.processing = processing;
    }

    public Processing getProcessing() {
        return processing;
    }

    /** Hands an incoming message on; returns what comes back (e.g. the service's response), or null. */
    public abstract WaspContextHolder handleInput(WaspContextHolder holder);

    /** Sends an outgoing message; returns the answer, or null. */
    public abstract WaspContextHolder handleOutput(WaspContextHolder holder, Processing processing) throws java.rmi.RemoteException;

    public WaspContextHolder handleShortInput(WaspContextHolder holder) {
        return handleInput(holder);
    }

    public WaspContextHolder handleShortOutput(WaspContextHolder holder) throws java.rmi.RemoteException {
        return handleOutput(holder, processing);
    }
}
