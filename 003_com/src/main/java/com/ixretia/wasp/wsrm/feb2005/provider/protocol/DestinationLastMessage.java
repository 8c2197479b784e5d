package com.ixretia.wasp.wsrm.feb2005.provider.protocol;

import com.ixretia.wasp.wsrm.feb2005.provider.DestinationMessage;
import com.ixretia.wasp.wsrm.feb2005.provider.Invocation;
import com.ixretia.wasp.wsrm.feb2005.provider.Policy;
import com.ixretia.wasp.wsrm.feb2005.provider.WSRMSerializationException;

import javax.xml.soap.SOAPException;

import org.ixretia.logging.Category;
import org.ixretia.wasp.rpc.handler.ContextHolder;
import org.ixretia.wasp.soap.WaspSOAPMessage;

/**
 * Receiving-side form of a LastMessage. It adds no fields, so serialization and the sequence id
 * and message number shown by toString come entirely from DestinationMessage.
 */
public class DestinationLastMessage extends DestinationMessage {
    private static final Category log = Category.getCategory(DestinationLastMessage.class.getName());

    public DestinationLastMessage(WaspSOAPMessage soapMessage, ContextHolder ch, Policy policy, Invocation invocation) throws SOAPException, WSRMSerializationException {
        super(soapMessage, ch, policy, invocation);
    }

    /**
     * Empty constructor for rebuilding the object through readExternal; all state is set there.
     */
    public DestinationLastMessage() {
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

    /************************************************************************************
     * Method    : handle
     * Function  : The method handles the LastMessage message by delivering it to the
     *             invocation.
     * Parameters:
     */

    public void handle() throws Exception {
        // The invocation receives this message object itself and decides what delivery means.
        getInvocation().deliverLastMessage(this);
    }
}
