/*
 * Client-side invocation that pushes WS-RM messages through the bookmark's output or short-input
 * handling and hands any resulting reply to a waiting thread. Each reply path assigns the
 * inherited anonymousDestinationResponse field and calls notify while holding this object's
 * monitor, so a thread waiting on this invocation wakes with the new value. Anonymous invocations
 * keep the async conversation taken from the message properties. It is cleared before output
 * handling and put back when an anonymous reply or fault is processed. Send and delivery failures
 * other than ThreadDeath are logged, not thrown.
 */
package com.ixretia.wasp.wsrm.feb2005.provider;

import com.ixretia.wasp.addressing.AddressingHeadersHelper;
import com.ixretia.wasp.async.AsyncCallbackService;
import com.ixretia.wasp.async.AsyncConversationImpl;
import com.ixretia.wasp.wsrm.feb2005.provider.protocol.DestinationLastMessage;

import java.util.Map;

import javax.xml.soap.SOAPException;

import org.ixretia.logging.Category;
import org.ixretia.wasp.addressing.AddressingHeaders;
import org.ixretia.wasp.policy.EffectivePolicy;
import org.ixretia.wasp.policy.PolicyException;
import org.ixretia.wasp.rpc.handler.Bookmark;
import org.ixretia.wasp.rpc.handler.ContextHolder;
import org.ixretia.wasp.rpc.handler.WaspContextHolder;
import org.ixretia.wasp.soap.WaspSOAPMessage;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.wsrm.feb2005.sequence.IInputSequence;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequence;

public class ClientInvocation extends Invocation {
    static final long serialVersionUID = -3617730633697137808L;

    private static final Category log = Category.getCategory(ClientInvocation.class.getName());

    /**
     * Set only for anonymous invocations.
     */
    protected transient AsyncConversationImpl asyncConversation;

    public ClientInvocation() {
    }

    public ClientInvocation(Bookmark bookmark, Processing processing, boolean anonymousFrom, boolean anonymousReplayTo, boolean anonymousFaultTo) {
        super(bookmark, processing, anonymousFrom, anonymousReplayTo, anonymousFaultTo);
    }

    /**
     * Copies the bookmark, processing, the three anonymous flags and the message factory, calling
     * init before the factory is set; asyncConversation is not copied, so the clone starts with
     * none.
     */
    public static ClientInvocation createClone(ClientInvocation invocation){
        ClientInvocation newInvocation = new ClientInvocation(invocation.getBookmark(),invocation.getProcessing(), invocation.anonymousFrom, invocation.anonymousReplayTo, invocation.anonymousFaultTo);
        newInvocation.init();
        newInvocation.setMessageFactory(invocation.getMessageFactory());
        return newInvocation;
    }

    /**
     * Only anonymous invocations take the async result; for others the field is left as it was. A
     * missing key stores null, and a value of another type fails the cast.
     */
    public void setAsyncConversation(Map messageProperties) {
        if (isAnonymous()) {
            asyncConversation = (AsyncConversationImpl) messageProperties.get("runtime.invocation.async.asyncresult");
        }
    }

    /**
     * Returns quietly when initializeBookmarkAndProcessing rejects the sequence. Otherwise it
     * syndicates the message, clones the context holder around the result, derives outgoing
     * addressing headers from the incoming ones, runs output handling, then treats the returned
     * holder first as a possible CreateSequenceResponse and otherwise as an ordinary reply or
     * fault.
     */
    void send(WSRMMessage message) {
        try {
            IOneWaySequence sequence = message.getSequence();
            if (!initializeBookmarkAndProcessing(sequence)) return;

            WaspSOAPMessage messageToSend = message.syndicate();
            WaspContextHolder waspContextHolder = WaspContextHolder.createClone(message.getContextHolder(), messageToSend);

            Map callContextData = waspContextHolder.getCallContextData();
            AddressingHeadersHelper.createAndSetupResponseOMIHfromIMIH(callContextData);

            // Clear the async result so that the output handling does not see it
            Map messageProperties = waspContextHolder.getMessageProperties();
            messageProperties.put("runtime.invocation.async.asyncresult", null);
            // handleOutput may return null, in which case both handlers below return without
            // storing a response.
            waspContextHolder = bookmark.handleOutput(waspContextHolder, getProcessing());

            if (!handleIncomingAnonymousCSRMessage(waspContextHolder)) {
                handleIncomingAnonymousFault(waspContextHolder);
            }
        } catch (ThreadDeath e) {
            throw e;
        } catch (Throwable e) {
            log.debug("Can't send message '" + message + "', will try later", e);
        }
    }

    /**
     * Both arguments are ignored; it only signals a waiting async conversation that a one-way
     * exchange finished, passing a response that carries null.
     */
    void correlateResponse(IOneWaySequence sequence, String correlationId) {

        if (asyncConversation != null)
            asyncConversation.onMessage(new AsyncCallbackService.OneWayResponseMessage(null));
    }

    /**
     * Casts the sequence to IInputSequence, so a non-input sequence throws inside the try and is
     * only logged. The message number is set on the sequence and put into the call context before
     * short input handling, and the result is wrapped as a destination message for the waiting
     * thread.
     */
    void deliver(WSRMMessage message) {
        try {
            IInputSequence inputSequence = (IInputSequence) message.getSequence();
            if (!initializeBookmarkAndProcessing(inputSequence)) return;

            WaspSOAPMessage messageToDeliver = message.syndicate();
            inputSequence.setCurrentMessageNumber(message.getMessageNumber());
            WaspContextHolder waspContextHolder = WaspContextHolder.createClone(message.getContextHolder(), messageToDeliver);
            Map callContextData = waspContextHolder.getCallContextData();

            callContextData.put("sequence.input", inputSequence);
            callContextData.put("serverbookmark.message.number", new Long(message.getMessageNumber()));
            waspContextHolder = bookmark.handleShortInput(waspContextHolder);

            synchronized (this) {
                ContextHolder contextHolder = WsrmContextHolder.create(waspContextHolder);
                anonymousDestinationResponse = ProviderImpl.messageFactory.createDestinationMessage(waspContextHolder.getSoapMessage(), contextHolder, null, message.getInvocation());
                notify();
            }
        } catch (ThreadDeath e) {
            throw e;
        } catch (Throwable e) {
            log.error("Can't deliver message", e);
        }
    }

    /**
     * Stores the fault as the response as is and wakes one waiting thread, with no handling step
     * in between.
     */
    void deliverFault(FaultMessage fMessage) {
        synchronized (this) {
            anonymousDestinationResponse = fMessage;
            notify();
        }
    }

    /**
     * A client never accepts an incoming CreateSequence, so this always throws.
     */
    public Message deliverCSMessage(DestinationCreateSequenceMessage message) {
        throw new IllegalStateException("Can't deliver CS message to client!!");
    }

    /**
     * A last message follows the same path as any other delivered message.
     */
    public void deliverLastMessage(DestinationLastMessage message) {
        deliver(message);
    }

    public final String toString() {
        StringBuffer string = new StringBuffer();
        string.append("ClientInvocation=")
                .append(getInvocationId())
                .append(";anonymousFrom=")
                .append(anonymousFrom)
                .append(";anonymousReplyTo=")
                .append(anonymousReplayTo)
                .append(";anonymousFaultTo=")
                .append(anonymousFaultTo);
        return string.toString();
    }

    /**
     * Returns true only when a reply holder exists, it carries incoming addressing headers, and
     * its SOAP action equals the CreateSequenceResponse action. The incoming effective policy,
     * when present, is copied into a fresh Policy, and the response is tied to its request through
     * the related message ID of the addressing headers.
     */
    private boolean handleIncomingAnonymousCSRMessage(WaspContextHolder waspContextHolder) throws PolicyException, SOAPException, WSRMSerializationException {
        if (waspContextHolder == null) return false;
        Map callContextData = waspContextHolder.getCallContextData();
        WaspSOAPMessage waspSOAPMessage = waspContextHolder.getSoapMessage();
        String soapAction = waspSOAPMessage.getSOAPAction();
        AddressingHeaders imih = (AddressingHeaders) callContextData.get("addressing.input");
        if (imih != null && soapAction.equals(Constants.CREATE_SEQUENCE_RESPONSE_ACTION)) {
            Policy policy =  new Policy();
            EffectivePolicy ep = (EffectivePolicy)callContextData.get("policy.input");
            if (ep != null) {
                Policy.setupPolicy(policy,ep);
            }

            DestinationCreateSequenceResponseMessage responseMessage = new DestinationCreateSequenceResponseMessage(waspContextHolder.getSoapMessage(), waspContextHolder,
                    policy, this, imih.getRelatedMessageID(null));

            synchronized (this) {
                anonymousDestinationResponse = responseMessage;
                notify();
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null when there is no reply. Otherwise the superclass classifies the reply, and the
     * async conversation cleared in send is put back into the message properties before the
     * response message is built.
     */
    protected ProviderImpl.MessageType handleIncomingAnonymousFault(WaspContextHolder waspContextHolder) throws SOAPException {
        if (waspContextHolder == null) return null;
        ProviderImpl.MessageType messageType = super.handleIncomingAnonymousFault(waspContextHolder);
        waspContextHolder.getMessageProperties().put("runtime.invocation.async.asyncresult", asyncConversation);

        ContextHolder contextHolder = WsrmContextHolder.create(waspContextHolder);
        WSRMMessage responseMessage;
        // type 2 is a fault
        if (messageType.getType() == 2) {
            responseMessage = ProviderImpl.messageFactory.createFaultMessage(messageType.getFault(), contextHolder,getMessageFactory());
        } else {
            // Every non-fault type wraps the reply SOAP message as an anonymous message.
            responseMessage = ProviderImpl.messageFactory.createAnonymousMessage(waspContextHolder.getSoapMessage(), contextHolder);
        }
        synchronized (this) {
            anonymousDestinationResponse = responseMessage;
            notify();
        }
        return messageType;
    }
}
