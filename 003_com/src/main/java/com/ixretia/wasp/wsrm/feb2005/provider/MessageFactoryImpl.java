package com.ixretia.wasp.wsrm.feb2005.provider;

import com.ixretia.wasp.wsrm.feb2005.provider.fault.Fault;

import javax.xml.soap.SOAPException;

import org.ixretia.wasp.rpc.handler.ContextHolder;
import org.ixretia.wasp.soap.WaspInternalSOAPMessage;
import org.ixretia.wasp.soap.WaspSOAPMessage;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequence;

/**
 * Default implementation of the <code>MessageFactory</code>.
 */
public class MessageFactoryImpl implements MessageFactory {

    /**
     * Creates an SourceMessage from a SOAPMessage.
     *
     * @param msg SOAPMessage to transform to SourceMessage.
     * @param ch ContextHolder associated with message.
     * @param policy Policy to apply to message.
     * @param invocation Invocation of this SourceMessage.
     * @param sequence Sequence of this SourceMessage.
     * @param correlation Correlation of this SOURCE message.
     * @return An SourceMessage representation of this SOAPMessage.
     */
    public SourceMessage createSourceMessage(WaspSOAPMessage msg,
                                             ContextHolder ch, Policy policy,
                                             Invocation invocation, IOneWaySequence sequence,
                                             String correlation) throws SOAPException {
        // The SourceMessage is built on clone(), not on msg. msg must be a
        // WaspInternalSOAPMessage, or the cast throws ClassCastException.
        WaspSOAPMessage clonedMessage = (WaspSOAPMessage)((WaspInternalSOAPMessage)msg).clone();

        return new SourceMessage(clonedMessage,
                                 ch, policy, invocation, sequence, correlation);
    }

    /**
     * Creates an DestinationMessage from a SOAPMessage.
     *
     * @param msg SOAPMesssage to transform to DestinationMessage.
     * @param ch ContextHolder associated with message.
     * @param policy Policy to applyed on the message.
     * @param invocation Invocation for this DestinationMessage.
     * @return A DestinationMessage representation of this SOAPMessage.
     */
    public DestinationMessage createDestinationMessage(WaspSOAPMessage msg,
            ContextHolder ch, Policy policy, Invocation invocation)
        throws SOAPException, WSRMSerializationException {
        // Same cast rule as createSourceMessage; the DestinationMessage wraps the clone() result,
        // not msg.
        WaspSOAPMessage clonedMessage = (WaspSOAPMessage)((WaspInternalSOAPMessage)msg).clone();
        return new DestinationMessage(clonedMessage, ch, policy, invocation);
    }

    /**
     * Creates an AnonymousMessage from a SOAPMessage.
     *
     * @param msg SOAPMessage to transform to AnonymousMessage.
     * @param ch ContextHolder associated with Message.
     * @return An AnonymousMessage representation of this SOAPMessage.
     */
    public AnonymousMessage createAnonymousMessage(WaspSOAPMessage msg,
            ContextHolder ch) throws SOAPException {
        // Unlike the two methods above, msg is passed on without being cloned, so the
        // AnonymousMessage and the caller hold the same message object.
        return new AnonymousMessage(msg, ch);
    }

    /**
     * Creates a FaultMessage.
     *
     * @param fault The Fault which will constitute this FaultMessage.
     * @param ch ContextHolder.
     * @param messageFactory <code>MessageFactory</code> which created
     *                       previous sending/receiving message.
     * @return A FaultMessage.
     */
    public FaultMessage createFaultMessage(Fault fault, ContextHolder ch,
                                           javax.xml.soap.MessageFactory messageFactory)
        throws SOAPException {
        // No checks are made; fault, ch and messageFactory are passed to the constructor as given.
        return new FaultMessage(fault, ch, messageFactory);
    }
}
