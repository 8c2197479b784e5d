/*
 * Pairs one input sequence and one output sequence under a single ID, and passes changes to state,
 * length and expiry on to both halves. The public constructor builds both halves through Module's
 * output and input registries, output half first, and can add a fresh UUID to the ID. The
 * protected constructor wraps a pair that already exists. Each setter changes the input half and
 * then the output half, so an exception from the input half leaves the output half untouched.
 */
package com.ixretia.wasp.wsrm.feb2005.sequence;

import com.garnetor.util.UUID;
import com.ixretia.wasp.wsrm.feb2005.Module;

import java.util.Date;

import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.wsrm.feb2005.sequence.IDuplexSequence;
import org.ixretia.wasp.wsrm.feb2005.sequence.IDuplexSequenceRegistry;
import org.ixretia.wasp.wsrm.feb2005.sequence.IInputSequence;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequenceRegistry;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOutputSequence;
import org.ixretia.wasp.wsrm.sequence.InputSequence;
import org.ixretia.wasp.wsrm.sequence.OneWaySequence;
import org.ixretia.wasp.wsrm.sequence.OutputSequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;

/**
 * Implements the IDuplexSequence.
 *
 */
public class DuplexSequenceImpl implements IDuplexSequence {

    /**
     * Inbound half of the pair; the protected constructor takes this object's ID from it.
     */
    private final IInputSequence inputSequence;

    private final IOutputSequence outputSequence;

    /**
     * Set once in either constructor; when generateSuffix is true it already contains the appended
     * UUID.
     */
    private final String id;

    /**
     * A constructor. Creates the underlying output and input sequences.
     * If generateSuffix is set, a generated UUID is appended to the ID from
     * duplexSequenceInfo (or "urn:" is used as prefix when the ID is null).
     * This method is used in DuplexSequenceRegistryImpl.
     */
    public DuplexSequenceImpl(IDuplexSequenceRegistry.DuplexSequenceInfo duplexSequenceInfo, boolean generateSuffix)
            throws SequenceException {
        // This writes the new ID back into the caller's info object. For example, an ID of "seq-"
        // becomes "seq-" followed by the UUID, and a null ID becomes "urn:" followed by the UUID.
        if (generateSuffix) {
            String uuid = UUID.uuidgen();
            duplexSequenceInfo.setId(duplexSequenceInfo.getId() == null ?
                    "urn:" + uuid : duplexSequenceInfo.getId() +
                    uuid);
        }
        // Read after the optional rewrite, so both halves are registered under the suffixed ID.
        id = duplexSequenceInfo.getId();
        Processing processing = duplexSequenceInfo.getProcessing();
        // The output half gets the processing unchanged and false for generateUUID.
        outputSequence = (IOutputSequence) Module.getOutputRegistry().createSequence(id, duplexSequenceInfo.getOutputWireId(),
                processing, false);
        // The input half gets its processing through getCorrectProcessing, which swaps a
        // ServiceClient for the endpoint registered at its async endpoint path when there is one,
        // and it gets the inbound acksTo.
        IOneWaySequenceRegistry.InputSequenceInfo iInfo = new IOneWaySequenceRegistry.InputSequenceInfo(id, duplexSequenceInfo.getInputWireId(), DuplexSequenceRegistryImpl
                .getCorrectProcessing(processing), duplexSequenceInfo.getInputAcksTo());
        // False is passed for generateUUID here as well; any suffix was already added above.
        inputSequence = Module.getInputRegistry().createSequence(iInfo, false);
    }

    /**
     * A constructor. Create instance from already existing sequences.
     * Used in DuplexSequenceRegistryImpl
     */
    protected DuplexSequenceImpl(IInputSequence inputSequence, IOutputSequence outputSequence) {
        // The output half's ID is not compared with this one; registry callers fetch both halves
        // by the same ID.
        this.id = inputSequence.getID();
        this.inputSequence = inputSequence;
        this.outputSequence = outputSequence;
    }


    public String getID() {
        return id;
    }


    public InputSequence getInputSequence() {
        return inputSequence;
    }


    public OutputSequence getOutputSequence() {
        return outputSequence;
    }


    /**
     * Input half first: if the output call throws, the input half has already taken the new value.
     */
    public void setState(OneWaySequence.State state) throws SequenceException {
        inputSequence.setState(state);
        outputSequence.setState(state);
    }


    /**
     * Same order and failure behaviour as setState.
     */
    public void setLength(long length) throws SequenceException {
        inputSequence.setLength(length);
        outputSequence.setLength(length);
    }


    public void setExpires(Date expires) throws SequenceException {
        inputSequence.setExpires(expires);
        outputSequence.setExpires(expires);
    }

}
