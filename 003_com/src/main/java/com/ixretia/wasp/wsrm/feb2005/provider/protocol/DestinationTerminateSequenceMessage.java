/*
 * Models a WS-RM TerminateSequence message received at the destination. The SOAP constructor first
 * lets DestinationMessage build its state from the message, then takes the text of the Identifier
 * element inside the TerminateSequence body element. The identifier also travels through
 * readExternal and writeExternal, which store it after the superclass state.
 */
package com.ixretia.wasp.wsrm.feb2005.provider.protocol;

import com.ixretia.wasp.wsrm.feb2005.provider.Constants;
import com.ixretia.wasp.wsrm.feb2005.provider.DestinationMessage;
import com.ixretia.wasp.wsrm.feb2005.provider.Invocation;
import com.ixretia.wasp.wsrm.feb2005.provider.Policy;
import com.ixretia.wasp.wsrm.feb2005.provider.WSRMSerializationException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.xml.soap.SOAPException;

import org.ixretia.logging.Category;
import org.ixretia.wasp.rpc.handler.ContextHolder;
import org.ixretia.wasp.soap.WaspSOAPMessage;

public class DestinationTerminateSequenceMessage extends DestinationMessage {
    private static final Category log = Category.getCategory(DestinationTerminateSequenceMessage.class.getName());
    private String identifier;

    public DestinationTerminateSequenceMessage(WaspSOAPMessage soapMessage, ContextHolder ch, Policy policy, Invocation invocation) throws SOAPException, WSRMSerializationException {
        super(soapMessage, ch, policy, invocation);
        // The lookup is nested: it finds the TerminateSequence child of the body, then the
        // Identifier child of that element, and getValue yields that element's text.
        identifier = _getOneChildElement(_getOneChildElement(soapMessage.getSOAPPart().getEnvelope().getBody(), Constants.terminateSequenceName), Constants.identifierName).getValue();
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * The no-argument constructor leaves identifier null until readExternal sets it.
     */
    public DestinationTerminateSequenceMessage() {
    }

    /************************************************************************************
     * Method    : toString
     * Function  : The method returns string representation of the class.
     * Parameters:
     * @return   : string representation of the class
     */

    public String toString() {

        StringBuffer buff = new StringBuffer(32);
        buff.append("DestinationCreateSequenceMessage[");
        buff.append(sequenceId);
        buff.append(" - ");
        buff.append(messageNumber);
        buff.append(']');

        return buff.toString();
    }

    /**
     * The superclass fields come first and identifier last, which matches the order in
     * writeExternal. Changing one order without the other would break reading.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        identifier = (String) in.readObject();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeObject(identifier);
    }

}
