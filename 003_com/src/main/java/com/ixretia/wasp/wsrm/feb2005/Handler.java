/*
 * Adds WS-ReliableMessaging processing under the February 2005 namespace to a SOAP handler chain,
 * on both the client side and the endpoint side. Inbound messages are classified first. Those that
 * qualify are wrapped with the addressing flags, the policy, an Invocation and a cloned context,
 * then passed to the shared Provider or to one of the Invocation's protocol delivery methods.
 * Outbound messages are wrapped as source messages of the active output sequence. A returned WSRM
 * message is serialized into the message context and the thread's call context is rebuilt from it,
 * while a null result leaves the context empty.
 */
package com.ixretia.wasp.wsrm.feb2005;

import com.garnetor.util.HierarchicalMap;
import com.ixretia.wasp.addressing.AddressingHeadersHelper;
import com.ixretia.wasp.webservice.CallContextImpl;
import com.ixretia.wasp.webservice.CurrentImpl;
import com.ixretia.wasp.wsrm.feb2005.provider.DestinationCreateSequenceMessage;
import com.ixretia.wasp.wsrm.feb2005.provider.DestinationCreateSequenceResponseMessage;
import com.ixretia.wasp.wsrm.feb2005.provider.DestinationMessage;
import com.ixretia.wasp.wsrm.feb2005.provider.FaultMessage;
import com.ixretia.wasp.wsrm.feb2005.provider.Invocation;
import com.ixretia.wasp.wsrm.feb2005.provider.Policy;
import com.ixretia.wasp.wsrm.feb2005.provider.Provider;
import com.ixretia.wasp.wsrm.feb2005.provider.ProviderImpl;
import com.ixretia.wasp.wsrm.feb2005.provider.SourceMessage;
import com.ixretia.wasp.wsrm.feb2005.provider.WSRMMessage;
import com.ixretia.wasp.wsrm.feb2005.provider.WSRMSerializationException;
import com.ixretia.wasp.wsrm.feb2005.provider.WsrmContextHolder;
import com.ixretia.wasp.wsrm.feb2005.provider.header.SequenceHeader;
import com.ixretia.wasp.wsrm.feb2005.provider.protocol.DestinationLastMessage;
import com.ixretia.wasp.wsrm.feb2005.provider.protocol.DestinationTerminateSequenceMessage;

import java.util.Map;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.Detail;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.garnetor.wasp.Context;
import org.garnetor.xmlrpc.Constants;
import org.ixretia.logging.Category;
import org.ixretia.wasp.addressing.AddressingHeaders;
import org.ixretia.wasp.handler.WaspGenericHandler;
import org.ixretia.wasp.policy.EffectivePolicy;
import org.ixretia.wasp.rpc.handler.Bookmark;
import org.ixretia.wasp.rpc.handler.ContextHolder;
import org.ixretia.wasp.rpc.handler.soap.WaspSOAPMessageContext;
import org.ixretia.wasp.soap.WaspInternalSOAPMessage;
import org.ixretia.wasp.soap.WaspSOAPMessage;
import org.ixretia.wasp.webservice.CallContext;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.ICurrent;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOutputSequence;
import org.ixretia.wasp.wsrm.sequence.SequenceRegistry;

/**
 * Handler for WS-ReliableMessaging - works underneath both service endpoints and
 * clients
 */
public class Handler extends WaspGenericHandler {


    /**
     * Handler's category
     */
    private static final Category log = Category.getCategory(Handler.class.getName());

    /**
     * Protocol provider instance
     */
    private Provider provider = null;

    /**
     * @inheritDoc
     */
    public synchronized void init(HandlerInfo config) {

        // Runs the base initialization, then caches the module-wide provider used by the fault,
        // LastMessage, ordinary-destination and output paths. The method is synchronized on the
        // handler, so concurrent init calls cannot interleave the assignment.
        super.init(config);
        provider = (Provider)Module.getProvider();
    }

    /**
     * Supports all the messages processing
     */
    public boolean handleInput(MessageContext ctx) {

        // The context and the message are cast to the WASP types without any check, so a context
        // of another class fails here with a ClassCastException.
        WaspSOAPMessageContext wctx = (WaspSOAPMessageContext)ctx;
        WaspInternalSOAPMessage msg = (WaspInternalSOAPMessage)wctx.getMessage();
        // The current thread's call-context data supplies the protocol name, the addressing
        // headers, the policies and the one-way marker read further down.
        final Map context = Current.getCallContext().getContextData();
        ProviderImpl.MessageType type = null;

        try {
            final boolean wsrmPresent = ctx.containsProperty("MessageSourceImpl.headerPresent");
            final boolean soap11 = "soap11".equals(context.get("wasp.xml.protocol"));

            // A message is taken up when it carries WSRM headers, or when it is a fault under any
            // protocol value other than "soap11". For example, "soap11" with no header gives false
            // and passes through, and a non-"soap11" fault with no header gives true && true. A
            // message with the header is always taken, whatever its protocol.
            if ((!soap11 || wsrmPresent) && (wsrmPresent || msg.hasFault(null))) {
                // message is relevant for WSRM
                type = ProviderImpl.getMessageType(msg);

            } else {
                // A message that is not relevant passes through untouched, and true lets the chain
                // continue.
                return (true);
            }
        } catch (SOAPException se) {
            log.debug("exception while processing message", se);
            // If classification fails, the context is left with no message and flagged empty, then
            // the failure is rethrown wrapped in a JAXRPCException.
            wctx.setMessage(null);
            wctx.setProperty("SOAPMessage.empty", Boolean.TRUE);
            throw new JAXRPCException(se);

        }


        // check if current message has been already processed by Handler
        Map attributes = msg.getAttributes();
        // Locking the message's attribute map makes the check-and-set atomic. Only the first call
        // for a given message instance processes it, and any later call, for example one arriving
        // through handleFault, returns true at once.
        synchronized (attributes) {
            if (attributes.get("message.has.been.processed") != null) {
                // we've been here already
                return true;
            } else {
                attributes.put("message.has.been.processed", Boolean.TRUE);
            }
        }

        // process message

        final int messageType = type.getType();

        String soapAction = msg.getSOAPAction();

        // The SOAPAction counts as a protocol message only for the four exact operation URIs. Any
        // other action, including other actions under the same rm namespace, leaves this false.
        boolean wsrmProtocolMessage = soapAction != null && soapAction.startsWith("http://schemas.xmlsoap.org/ws/2005/02/rm")
                                      && (soapAction.equals("http://schemas.xmlsoap.org/ws/2005/02/rm/CreateSequence")
                                          || soapAction.equals("http://schemas.xmlsoap.org/ws/2005/02/rm/CreateSequenceResponse")
                                          || soapAction.equals("http://schemas.xmlsoap.org/ws/2005/02/rm/TerminateSequence")
                                          || soapAction.equals("http://schemas.xmlsoap.org/ws/2005/02/rm/LastMessage"));

        // Type 0 passes through unless its SOAPAction is one of the four protocol operations.
        if (messageType == 0 && !wsrmProtocolMessage) {
            return (true);

        }

        // Type 1 always passes through. Type 2 takes the fault branch, and every other value goes
        // to the destination branch below.
        if (messageType == 1) {
            return (true);

        }

        AddressingHeaders in;
        // On processing type 1 the addressing headers come from "addressing.output", otherwise
        // from "addressing.input". The same test later picks the service client instead of the
        // service endpoint.
        if (Current.getProcessingType() == 1) {
            in = (AddressingHeaders)context.get("addressing.output");

        } else {
            in = (AddressingHeaders)context.get("addressing.input");
        }
        // Each flag is true when no addressing headers exist or when the relevant address is
        // missing. From is also counted as anonymous when it is itself marked anonymous.
        boolean anonymousFrom = (in == null || in.from == null || in.from.isAnonymous());
        boolean anonymousReplyTo = (in == null || AddressingHeadersHelper.getReplyAddress(in) == null);
        boolean anonymousFaultTo = (in == null || AddressingHeadersHelper.getFaultAddress(in) == null);

        try {

            // get Policy
            Policy policy = new Policy();
            // A default Policy is used unless an input effective policy is stored, in which case
            // the policy is filled from that one.
            EffectivePolicy effectivePolicy = (EffectivePolicy)context.get("policy.input");
            if (effectivePolicy != null) {
                Policy.setupPolicy(policy, effectivePolicy);
            }

            Processing processing = null;
            if (Current.getProcessingType() == 1) {
                processing = Current.getServiceClientContext().getServiceClient();
            } else {
                processing = Current.getServiceEndpointContext().getServiceEndpoint();
            }

            // get invocation implementation (produced by Provider)
            Bookmark bookmark = wctx.createBookmark();
            // The bookmark is initialised with the same client or endpoint object that the
            // Invocation receives.
            bookmark.init(processing);
            Invocation invocation = Invocation.createInvocation(bookmark,
                    processing, anonymousFrom, anonymousReplyTo, anonymousFaultTo);
            invocation.setMessageFactory(msg.getMessageFactory());
            // The message factory comes from the request, and the asynchronous-conversation
            // settings come from the message context properties.
            invocation.setAsyncConversation(wctx.getProperties());

            // create message implementation
            final ContextHolder contextHolder = WsrmContextHolder.createClone(Current.getCallContext(), wctx.getProperties());
            // Every message built below carries the context holder cloned just above from the call
            // context and the message properties. The response's holder later replaces both of
            // them.
            WSRMMessage response = null;

            // A type 2 message carries the fault extracted during classification. It is wrapped as
            // a FaultMessage, and the provider's fault handling supplies the response.
            if (messageType == 2) {
                FaultMessage faultMessage = ProviderImpl.messageFactory.createFaultMessage(
                        type.getFault(), contextHolder, invocation.getMessageFactory());
                response = (WSRMMessage) provider.handleFault(faultMessage, invocation);
            } else {
                DestinationMessage destinationMessage = null;

                if (wsrmProtocolMessage) {
                    // handle incoming WSRM protocol messages
                    if (soapAction.equals("http://schemas.xmlsoap.org/ws/2005/02/rm/CreateSequence")) {
                        // handle CreateSequence
                        destinationMessage = new DestinationCreateSequenceMessage(msg, contextHolder, policy, invocation, in == null ? null : in.messageID);

                        // CreateSequence is wrapped with the request's MessageID, or with null
                        // when there are no addressing headers, and is delivered to the
                        // Invocation's own method instead of the provider.
                        response = (WSRMMessage) destinationMessage.getInvocation()
                                .deliverCSMessage((DestinationCreateSequenceMessage)destinationMessage);

                    } else if (soapAction.equals("http://schemas.xmlsoap.org/ws/2005/02/rm/CreateSequenceResponse")) {
                        // handle CreateSequenceResponse
                        destinationMessage = new DestinationCreateSequenceResponseMessage(msg, contextHolder, policy, invocation, in == null ? null : in.getRelatedMessageID(null));

                        // CreateSequenceResponse is wrapped with the related message ID from the
                        // addressing headers, which ties it to the earlier CreateSequence.
                        response = (WSRMMessage) destinationMessage.getInvocation()
                                .deliverCSRMessage((DestinationCreateSequenceResponseMessage)destinationMessage);

                    } else if (soapAction.equals("http://schemas.xmlsoap.org/ws/2005/02/rm/TerminateSequence")) {
                        // handle TerminateSequence
                        destinationMessage = new DestinationTerminateSequenceMessage(msg, contextHolder, policy, invocation);

                        // TerminateSequence is built without any addressing identifier and is
                        // handed to the Invocation's terminate delivery.
                        response = (WSRMMessage) destinationMessage.getInvocation()
                                .deliverTSMessage((DestinationTerminateSequenceMessage)destinationMessage);

                    } else if (soapAction.equals("http://schemas.xmlsoap.org/ws/2005/02/rm/LastMessage")) {
                        // handle LastMessage
                        destinationMessage = new DestinationLastMessage(msg, contextHolder, policy, invocation);
                        // check for right LastMessage
                        SequenceHeader se = (SequenceHeader)destinationMessage.getHeader(SequenceHeader.NAME);
                        // The last flag follows the Sequence header. It is true only when the
                        // header exists and marks the last message, and false when the header is
                        // absent.
                        destinationMessage.setLast(se != null && se.isLastMessage());
                        // Unlike the three deliveries above, this path calls invocation.init
                        // before handing the message to the provider's input processing.
                        invocation.init();
                        response = (WSRMMessage) provider.handleInput(destinationMessage);
                    }
                } else {
                    // create the message
                    destinationMessage = ProviderImpl.messageFactory
                            .createDestinationMessage(msg, contextHolder, policy, invocation);

                    // check for right LastMessage
                    SequenceHeader se = (SequenceHeader) destinationMessage.getHeader(SequenceHeader.NAME);
                    // Ordinary messages get the same last-message rule, so a message with no
                    // Sequence header is explicitly marked as not last.
                    if (se != null && se.isLastMessage()) {
                        destinationMessage.setLast(true);
                    }else {
                        destinationMessage.setLast(false);
                    }
                    
                    // The Invocation is initialised only now, after the destination message and
                    // its last flag are set, and before the provider sees the message.
                    invocation.init();
                    response = (WSRMMessage) provider.handleInput(destinationMessage);
                }

                // On processing type 1 a FaultMessage result is also passed to the provider's
                // fault handling. The value returned by that call is discarded, and the fault
                // itself stays the response written below.
                if (response != null && Current.getProcessingType() == 1) {
                    // Faults on client side must be handled - e.g. faults from WSRM
                    if (response instanceof FaultMessage) {
                        provider.handleFault((FaultMessage) response, invocation);
                    }
                }

            }// end of else

            // convert message implementation to actual SOAP message
            if (response != null) {
                // syndicate turns the WSRM message back into a SOAPMessage, which replaces the
                // request in the context.
                final SOAPMessage responseSoap = response.syndicate();
                wctx.setMessage(responseSoap);

                // A result flagged as not a WSRM message returns true at this point, so the
                // context properties and the call context keep their request-side values.
                if (response.isNotWsrmMessage) {
                    return (true);
                }

                // need to change the context data, because some headers from
                // request were probably copied to response -- if the
                // handlerOuput method of next handler clone it, it will
                // have wrong header set in the context

                // need to fire correction of context
                wctx.initProperties(response.getContextHolder().getMessageProperties());
                // and wsrm context data should be former or redone
                CurrentImpl iCurrent = (CurrentImpl) Context.getInstance(ICurrent.class);
                CallContextImpl iCallContext = ((CallContextImpl)iCurrent.getCallContext());
                HierarchicalMap dataToCopy = (HierarchicalMap)iCallContext.getContextData();
                // The new call context combines the response holder's call data with the delegate
                // map of the current HierarchicalMap. The cast means the thread's context data
                // must be a HierarchicalMap.
                CallContext newContext = new CallContextImpl(response.getContextHolder().getCallContextData(), dataToCopy.getDelegateMap());
                iCurrent.setCallContext(newContext);

            } else {
                // A null response means there is nothing to send on: the message is cleared and
                // flagged empty.
                wctx.setMessage(null);
                wctx.setProperty("SOAPMessage.empty", Boolean.TRUE);
            }

            // release the input message
            if (msg != null) {
                // The request is released only after a response has been installed or the message
                // cleared. The exception paths below never reach this line.
                msg.release();
            }

        } catch (WSRMSerializationException e) {
            log.debug("Message doesn't conform to WS-ReliableMessaging specification", e);
            try {
                // A message that breaks the WSRM format becomes a client SOAP fault whose detail
                // holds the exception text. The SOAPFaultException thrown inside this try is not a
                // SOAPException, so it escapes the inner catch.
                SOAPMessage faultMsg = msg.getMessageFactory().createMessage();
                SOAPFault soapFault = faultMsg.getSOAPPart().getEnvelope().getBody().addFault();
                Detail detail = soapFault.addDetail();
                detail.addTextNode(e.getMessage());
                throw new SOAPFaultException(Constants.CLIENT_FAULT_CODE, "Message doesn't conform to WS-ReliableMessaging specification", null, detail);
            } catch (SOAPException ex) {
                log.warn("Can't serialize fault", ex);
                // If even the fault cannot be built, the original serialization exception is
                // wrapped in a JAXRPCException instead.
                throw new JAXRPCException("Can't serialize fault caused by this exception", e);
            }
        } catch (Exception e) {            
            // Any other failure clears the message and flags it empty before it is rethrown as a
            // JAXRPCException.
            log.debug("exception while receiving message", e);
            wctx.setMessage(null);
            wctx.setProperty("SOAPMessage.empty", Boolean.TRUE);
            throw new JAXRPCException(e);
        }

        // Control reaches this line only after the message was replaced or cleared, and it returns
        // false. Every pass-through path returns true.
        return (false);
    }

    /**
     * Wraps each outgoing message as a member of the active output sequence and replaces it with
     * the provider's result. Messages pass through unchanged when no sequence is active or when
     * the action is CreateSequenceResponse.
     */
    public boolean handleOutput(MessageContext ctx) {

        SOAPMessageContext msgCtx = (SOAPMessageContext)ctx;
        final WaspSOAPMessage soapMessage = (WaspSOAPMessage)msgCtx.getMessage();

        // The output sequence is looked up from the registry, not from the message context. Its
        // absence is the only way the first check skips the message.
        final IOutputSequence seq = (IOutputSequence)SequenceRegistry.getActiveOutputSequence();
        if (seq == null) {
            // no OutputSequence assigned to ProcessingContext, unable to process
            // output messages
            return (true);
        }
        // The CreateSequenceResponse accepting an Offer (whose handling activates the offered
        // sequence) is not a message of that sequence.
        if ("http://schemas.xmlsoap.org/ws/2005/02/rm/CreateSequenceResponse".equals(soapMessage.getSOAPAction())) {
            return (true);
        }

        final Map context = Current.getCallContext().getContextData();

        AddressingHeaders in;
        // The addressing headers are chosen the same way as on the input path: "addressing.output"
        // for processing type 1, "addressing.input" otherwise.
        if (Current.getProcessingType() == 1) {
            in = (AddressingHeaders)context.get("addressing.output");

        } else {
            in = (AddressingHeaders)context.get("addressing.input");
        }
        boolean anonymousFrom = (in == null || in.from == null || in.from.isAnonymous());
        boolean anonymousReplyTo = (in == null || AddressingHeadersHelper.getReplyAddress(in) == null);
        boolean anonymousFaultTo = (in == null || AddressingHeadersHelper.getFaultAddress(in) == null);
        // The incoming MessageID, or null when there are no addressing headers, is handed to the
        // source message built below.
        final String inMessageID = (in == null ? null : in.messageID);

        WaspSOAPMessageContext wctx = (WaspSOAPMessageContext)msgCtx;

        Processing processing = null;
        if (Current.getProcessingType() == 1) {
            processing = Current.getServiceClientContext().getServiceClient();
        } else {
            processing = Current.getServiceEndpointContext().getServiceEndpoint();
        }

        // get invocation implementation (produced by Provider)
        Bookmark bookmark = wctx.createBookmark();
        Invocation invocation = Invocation.createInvocation(bookmark,
                processing, anonymousFrom, anonymousReplyTo, anonymousFaultTo);
        invocation.setMessageFactory(soapMessage.getMessageFactory());
        // Here init runs before setAsyncConversation, whereas the input path applies the
        // conversation settings first and calls init later.
        invocation.init();
        invocation.setAsyncConversation(wctx.getProperties());

        try {

            // get Policy
            Policy policy = new Policy();
            // The output path reads "policy.output", so inbound and outbound messages can carry
            // different policies.
            EffectivePolicy effectivePolicy = (EffectivePolicy)context.get("policy.output");
            if (effectivePolicy != null) {
                Policy.setupPolicy(policy, effectivePolicy);
            }
            // create message implementation
            final ContextHolder contextHolder = WsrmContextHolder.createClone(Current.getCallContext(), wctx.getProperties());
            // The source message is built from the current context message together with the
            // active sequence and the incoming MessageID.
            SourceMessage request = ProviderImpl.messageFactory.createSourceMessage(
                    (WaspSOAPMessage)wctx.getMessage(), contextHolder, policy, invocation, seq, inMessageID);
            // The message is treated as one-way whenever "oneway.method" is present with any
            // non-null value.
            request.setOneWay(context.get("oneway.method") != null);
            // The provider receives the same sequence object that was used to build the request.
            WSRMMessage response = (WSRMMessage) provider.handleOutput(request, seq);

            // convert message implementation to actual SOAP message
            if (response != null) {
                // There is no isNotWsrmMessage check here, unlike handleInput, so a non-null
                // result always rebuilds the context properties and the call context.
                final SOAPMessage responseSoap = response.syndicate();
                wctx.setMessage(responseSoap);

                // need to change the context data, because some headers from
                // request were probably copied to response -- if the
                // handlerOuput method of next handler clone it, it will
                // have wrong header set in the context

                // need to fire correction of context
                wctx.initProperties(response.getContextHolder().getMessageProperties());
                // and wsrm context data should be former or redone
                CurrentImpl iCurrent = (CurrentImpl) Context.getInstance(ICurrent.class);
                CallContextImpl iCallContext = ((CallContextImpl)iCurrent.getCallContext());
                HierarchicalMap dataToCopy = (HierarchicalMap)iCallContext.getContextData();
                CallContext newContext = new CallContextImpl(response.getContextHolder().getCallContextData(), dataToCopy.getDelegateMap());
                iCurrent.setCallContext(newContext);

            } else {
                // A null provider result clears the outgoing message and flags it empty.
                wctx.setMessage(null);
                wctx.setProperty("SOAPMessage.empty", Boolean.TRUE);

            }

        } catch (Exception e) {
            // Failures are logged, leave the context with no message and flagged empty, and are
            // rethrown as a JAXRPCException.
            log.debug("exception while receiving message", e);
            wctx.setMessage(null);
            wctx.setProperty("SOAPMessage.empty", Boolean.TRUE);
            throw new JAXRPCException(e);
        }

        // A processed outgoing message returns false, while the two pass-through checks at the top
        // return true.
        return (false);
    }

    /**
     * Runs the input path for processing type 1 and the output path for any other type. A fault is
     * therefore treated as inbound on the service-client side and as outbound on the endpoint
     * side.
     */
    public boolean handleFault(MessageContext msgContext) {

        final int procType = Current.getProcessingType();

        if (procType == 1) {

            return (this.handleInput(msgContext));
        }

        return (this.handleOutput(msgContext));
    }
}
