/*
 * Builds the LastMessage a source sends on a sequence. The constructor gets an empty SOAP message
 * from the invocation's message factory and passes it to SourceMessage with the context, policy,
 * sequence and correlation id. It then sets only the LastMessage SOAP action and adds no body
 * content.
 */
package com.ixretia.wasp.wsrm.feb2005.provider.protocol;

import com.ixretia.wasp.wsrm.feb2005.provider.Invocation;
import com.ixretia.wasp.wsrm.feb2005.provider.Policy;
import com.ixretia.wasp.wsrm.feb2005.provider.SourceMessage;

import javax.xml.soap.SOAPException;

import org.ixretia.logging.Category;
import org.ixretia.wasp.rpc.handler.ContextHolder;
import org.ixretia.wasp.soap.WaspSOAPMessage;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequence;

public class SourceLastMessage extends SourceMessage {
    private static final Category log = Category.getCategory(SourceLastMessage.class.getName());

    public SourceLastMessage(ContextHolder ch, Policy policy, Invocation invocation, IOneWaySequence sequence, String correlationID) throws SOAPException {
        // The message has to be created inline here because it is an argument to the superclass
        // constructor.
        super((WaspSOAPMessage) invocation.getMessageFactory().createMessage(), ch, policy, invocation, sequence, correlationID);
        // The action URI marks the message as a Feb 2005 WS-RM LastMessage.
        soapMessage.setSOAPAction("http://schemas.xmlsoap.org/ws/2005/02/rm/LastMessage");
    }

    /**
     * The no-argument constructor leaves every field unset, including soapMessage.
     */
    public SourceLastMessage() {
    }

    public WaspSOAPMessage getSoapMessage() {
        return soapMessage;
    }

    /************************************************************************************
     * Method    : toString
     * Function  : The method returns string representation of the class.
     * Parameters:
     * @return   : string representation of the class
     */

    public String toString() {

        StringBuffer buff = new StringBuffer(32);
        buff.append("DestinationLastMessage[");
        buff.append(sequenceId);
        buff.append(" - ");
        buff.append(messageNumber);
        buff.append(']');

        return buff.toString();
    }

}
