package com.ixretia.wasp.wsrm.feb2005.provider.protocol;

import com.ixretia.wasp.wsrm.feb2005.provider.Constants;
import com.ixretia.wasp.wsrm.feb2005.provider.Invocation;
import com.ixretia.wasp.wsrm.feb2005.provider.Policy;
import com.ixretia.wasp.wsrm.feb2005.provider.SourceMessage;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.ixretia.logging.Category;
import org.ixretia.wasp.rpc.handler.ContextHolder;
import org.ixretia.wasp.soap.WaspSOAPMessage;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequence;

/**
 * Sending-side TerminateSequence message. The body holds one TerminateSequence element with an
 * Identifier child, and the identifier is also kept in a field so it survives serialization.
 */
public class SourceTerminateSequenceMessage extends SourceMessage {
    private static final Category log = Category.getCategory(SourceTerminateSequenceMessage.class.getName());
    private String identifier;

    /************************************************************************************
     * Method    : SourceTerminateSequenceMessage
     * Function  : The method constructs the object and prepares the SOAP Message by
     *             populating the TerminateSequence element.
     * Parameters: identifier - sequence identifier
     *             invocation - invocation object
     * @throws   : javax.xml.soap.SOAPException
     */

    public SourceTerminateSequenceMessage(String identifier, Invocation invocation) throws SOAPException {

        // This constructor calls only the superclass no-argument constructor, so no context,
        // policy, invocation or sequence is passed on. Only soapMessage and identifier are set.
        this.soapMessage = (WaspSOAPMessage) invocation.getMessageFactory().createMessage();
        _init(identifier);
    }

    /************************************************************************************
     * Method    : SourceTerminateSequenceMessage
     * Function  : The method constructs the object and prepares the SOAP Message by
     *             populating the TerminateSequence element.
     * Parameters: ch           - handler context
     *             policy       - sequence policy
     *             invocation   - invocation object
     *             sequence     - sequence to be terminated
     *             correlationID- correlation id (invoke-if synchronous)
     * @throws   : javax.xml.soap.SOAPException
     */

    public SourceTerminateSequenceMessage(ContextHolder ch, Policy policy, Invocation invocation, IOneWaySequence sequence, String correlationID) throws SOAPException {
        super((WaspSOAPMessage) invocation.getMessageFactory().createMessage(), ch, policy, invocation, sequence, correlationID);
        // The sequence's wire id is the value written into the Identifier element.
        _init(sequence.getWireId());
    }

    /**
     * Needs soapMessage assigned first; both constructors do that before calling. Each call adds
     * one more TerminateSequence element to the body, so it must run once per message.
     */
    private void _init(String identifier) throws SOAPException {
        this.identifier = identifier;
        /* set message SOAP action */
        soapMessage.setSOAPAction("http://schemas.xmlsoap.org/ws/2005/02/rm/TerminateSequence");
        /* populate TerminateSequence element */
        SOAPElement terminateSequenceElement = soapMessage.getSOAPPart().getEnvelope().getBody().addBodyElement(Constants.terminateSequenceName);
        /* populate TerminateSequence element, add sequence identifier */
        terminateSequenceElement.addChildElement(Constants.identifierName).addTextNode(identifier);
    }

    public SourceTerminateSequenceMessage() {
    }

    public String getIdentifier() {
        return identifier;
    }

    /************************************************************************************
     * Method    : writeExternal
     * Function  : The method serializes the object.
     * Parameters: out              - data output stream
     * @throws   : java.io.IOException
     */

    public void writeExternal(ObjectOutput out) throws IOException {
        // The identifier follows the superclass state; readExternal reads in the same order.
        super.writeExternal(out);
        out.writeObject(identifier);
    }

    /************************************************************************************
     * Method    : readExternal
     * Function  : The method deserializes the object.
     * Parameters: in               - data input stream
     * @throws   : java.io.IOException
     * @throws   : java.lang.ClassNotFoundException
     */

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Same order as writeExternal: superclass state first, then the identifier.
        super.readExternal(in);
        identifier = (String) in.readObject();
    }

    public WaspSOAPMessage getSoapMessage() {
        return soapMessage;
    }

    public String toString() {
        // Only the identifier is shown, not the inherited sequence id or message number.
        return new StringBuffer(32).append("SourceTerminateSequenceMessage[").append(identifier).append(']').toString();
    }

}
