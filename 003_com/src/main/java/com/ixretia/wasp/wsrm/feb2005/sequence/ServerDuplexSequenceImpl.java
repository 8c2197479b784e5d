/*
 * Server side of a duplex sequence: built from ServerDuplexSequenceInfo, it passes false to the
 * DuplexSequenceImpl constructor and keeps the info's input and output message ids, which the
 * getters return unchanged.
 */
package com.ixretia.wasp.wsrm.feb2005.sequence;

import org.ixretia.wasp.wsrm.feb2005.sequence.IDuplexSequenceRegistry;
import org.ixretia.wasp.wsrm.feb2005.sequence.IServerDuplexSequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;

public class ServerDuplexSequenceImpl extends DuplexSequenceImpl
        implements IServerDuplexSequence {

    /**
     * Package-private, so other classes in this package can read or reassign these ids after
     * construction.
     */
    String inputMessageId;
    String outputMessageId;

    public ServerDuplexSequenceImpl(IDuplexSequenceRegistry.ServerDuplexSequenceInfo serverDuplexSequenceInfo)
            throws SequenceException {

        super(serverDuplexSequenceInfo, false);
        inputMessageId = serverDuplexSequenceInfo.getInputMessageId();
        outputMessageId = serverDuplexSequenceInfo.getOutputMessageId();
    }

    public String getInputMessageId() {
        return inputMessageId;
    }

    public String getOutputMessageId() {
        return outputMessageId;
    }
}
