/*
 * Handles the server side of a reliable-messaging exchange. Incoming sequence messages go through
 * the bookmark input chain, and any response goes out on the sequence's active output sequence, or
 * unreliably when none is active. CreateSequence requests load or create input or duplex sequences
 * and return either a response or a refused fault. LastMessage requests either close the related
 * output sequence or set the input sequence's length. When a reply must travel back on the open
 * request (anonymous addressing), the ack, fault or response is stored in a shared field under
 * this object's monitor and a waiting thread is woken with notify. Most entry points first need
 * initializeBookmarkAndProcessing to succeed, since they use the bookmark it prepares.
 */
package com.ixretia.wasp.wsrm.feb2005.provider;

import com.garnetor.util.UUID;
import com.ixretia.wasp.addressing.AddressingHeadersHelper;
import com.ixretia.wasp.async.AsyncCallbackService;
import com.ixretia.wasp.webservice.ClientBookmarkImpl;
import com.ixretia.wasp.webservice.ServerBookmarkImpl;
import com.ixretia.wasp.webservice.ServiceClientImpl;
import com.ixretia.wasp.wsrm.feb2005.Module;
import com.ixretia.wasp.wsrm.feb2005.provider.fault.CreateSequenceRefusedFault;
import com.ixretia.wasp.wsrm.feb2005.provider.fault.Fault;
import com.ixretia.wasp.wsrm.feb2005.provider.fault.InvalidAcknowledgementFault;
import com.ixretia.wasp.wsrm.feb2005.provider.fault.SequenceTerminatedFault;
import com.ixretia.wasp.wsrm.feb2005.provider.header.SequenceAcknowledgementHeader;
import com.ixretia.wasp.wsrm.feb2005.provider.protocol.DestinationLastMessage;
import com.ixretia.wasp.wsrm.feb2005.provider.protocol.SourceLastMessage;
import com.ixretia.wasp.wsrm.feb2005.provider.protocol.SourceTerminateSequenceMessage;
import com.ixretia.wasp.wsrm.feb2005.sequence.SequenceImpl;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.garnetor.transport.Connection;
import org.garnetor.util.LongSet;
import org.ixretia.logging.Category;
import org.ixretia.wasp.addressing.AddressingHeaders;
import org.ixretia.wasp.addressing.EndpointReference;
import org.ixretia.wasp.policy.EffectivePolicy;
import org.ixretia.wasp.rpc.handler.Bookmark;
import org.ixretia.wasp.rpc.handler.ContextHolder;
import org.ixretia.wasp.rpc.handler.WaspContextHolder;
import org.ixretia.wasp.soap.WaspInternalSOAPMessage;
import org.ixretia.wasp.soap.WaspSOAPMessage;
import org.ixretia.wasp.transaction.Checker;
import org.ixretia.wasp.transaction.Template;
import org.ixretia.wasp.transaction.Worker;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.webservice.ServiceEndpointContext;
import org.ixretia.wasp.wsrm.feb2005.sequence.IDuplexSequence;
import org.ixretia.wasp.wsrm.feb2005.sequence.IDuplexSequenceRegistry;
import org.ixretia.wasp.wsrm.feb2005.sequence.IInputSequence;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequence;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequenceRegistry;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOutputSequence;
import org.ixretia.wasp.wsrm.sequence.DuplexSequence;
import org.ixretia.wasp.wsrm.sequence.OutputSequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;

/**
 * Each outgoing path overrides its superclass counterpart and picks between handing the message to
 * a waiting thread and the normal send path, using the anonymousFrom, anonymousReplayTo and
 * anonymousFaultTo flags or the sequence's acksTo.
 */
public class ServerInvocation extends Invocation {

    static final long serialVersionUID = -6893438621657161919L;

    /**
     * Message ID of the request most recently passed to deliver. Written under this object's
     * monitor and later passed as the related ID of a reliable response built there.
     */
    private String requestId;

    /**
     * No-argument constructor, which leaves every inherited field at its superclass default.
     */
    public ServerInvocation() {
    }

    /**
     * The three flags record whether From, ReplyTo and FaultTo were anonymous. They later decide
     * whether replies are handed over in memory or sent out.
     */
    public ServerInvocation(org.ixretia.wasp.rpc.handler.Bookmark bookmark, Processing caller, boolean anonymousFrom,
            boolean anonymousReplayTo, boolean anonymousFaultTo) {
        super(bookmark, caller, anonymousFrom, anonymousReplayTo, anonymousFaultTo);
    }

    /**
     * The choice depends on the sequence's acksTo endpoint, not on the invocation flags. An
     * anonymous acksTo stores the ack for the thread waiting on this object, and notify wakes just
     * one such waiter.
     */
    void sendAck(SequenceAcknowledgementHeader ack, ContextHolder contextHolder, IInputSequence sequence) {
        if (sequence.getAcksTo().isAnonymous()) {
            synchronized (this) {
                anonymousAck = ack;
                this.notify();
            }
        } else {
            super.sendAck(ack, contextHolder, sequence);
        }
    }

    /**
     * Only anonymousFaultTo decides the route. With an anonymous FaultTo only the Fault object is
     * kept, not the whole FaultMessage.
     */
    void sendFault(FaultMessage fault) {
        if (anonymousFaultTo) {
            synchronized (this) {
                anonymousFault = fault.getFault();
                this.notify();
            }
        } else {
            super.sendFault(fault);
        }
    }

    /**
     * Keyed on anonymousFrom. The terminate message is built inside the lock, so a SOAPException
     * from its constructor propagates before notify is called.
     */
    void sendTerminateSequence(ContextHolder contextHolder, IOutputSequence sequence, Policy policy)
            throws SOAPException {
        if (anonymousFrom) {
            synchronized (this) {
                anonymousDestinationResponse = new SourceTerminateSequenceMessage(contextHolder, policy, this,
                        sequence, null);
                this.notify();
            }
        } else {
            super.sendTerminateSequence(contextHolder, sequence, policy);
        }
    }

    private Category log = Category.getCategory("com.ixretia.wasp.wsrm.feb2005.provider.ServerInvocation");

    /**
     * Sends a message that belongs to a sequence. Any Throwable except ThreadDeath is only logged
     * at debug level, so callers never see a send failure.
     */
    void send(WSRMMessage message) {
        try {
            IOneWaySequence sequence = message.getSequence();
            // Stop here when the bookmark and processing cannot be prepared for this sequence,
            // because every later step uses the bookmark.
            if (!initializeBookmarkAndProcessing(sequence)) {
                return;
            }
            WaspSOAPMessage messageToSend = message.syndicate();
            ContextHolder contextHolder = message.getContextHolder();

            {
                // The outgoing addressing headers are derived from the incoming ones in the call
                // context, using fault headers for fault messages and response headers otherwise.
                final Map callContextData = contextHolder.getCallContextData();
                if (message.isFault()) {
                    AddressingHeadersHelper.createAndSetupFaultOMIHfromIMIH(callContextData);
                }
                else {
                    AddressingHeadersHelper.createAndSetupResponseOMIHfromIMIH(callContextData);
                }
            }

            // Clone the context so the syndicated message travels with its own holder through the
            // output chain.
            WaspContextHolder waspContextHolder = WaspContextHolder.createClone(contextHolder,
                    messageToSend);
            if (isAnonymous()) {
                // For an anonymous reply, handleShortOutput may return null, and then nothing is
                // published and no waiter is notified.
                waspContextHolder = bookmark.handleShortOutput(waspContextHolder);
                if (waspContextHolder != null) {
                    contextHolder = WsrmContextHolder.create(waspContextHolder);
                    WSRMMessage responseMessage = ProviderImpl.messageFactory.createAnonymousMessage(waspContextHolder.getSoapMessage(),
                            contextHolder);
                    synchronized (this) {
                        anonymousDestinationResponse = responseMessage;
                        this.notify();
                    }
                }
            } else {
                // Non-anonymous replies run the full output chain, with no extra argument, and any
                // fault that comes back is then handed to handleIncomingAnonymousFault.
                waspContextHolder = bookmark.handleOutput(waspContextHolder, null);
                handleIncomingAnonymousFault(waspContextHolder);
            }
        } catch (ThreadDeath e) {
            throw e;
        } catch (Throwable t) {
            log.debug("Can't send message " + message + ", will try later", t);
        }
    }

    void correlateResponse(IOneWaySequence sequence, String correlationId) {
        // The sequence's processing is treated as a client; a null processing means there is
        // nobody to tell about the one-way acknowledgement.
        ServiceClientImpl serviceClient = (ServiceClientImpl) (Object) sequence.getProcessing();
        if (serviceClient != null) {
            AsyncCallbackService.Frontend frontend = serviceClient.getAsyncService();
            frontend.oneWayAck(correlationId);
        }
    }

    /**
     * Runs an incoming sequence message through the input chain and then routes any response.
     * Except when initialization fails early, the method always ends by notifying a waiter and
     * attempting auto-confirmation, even after an exception.
     */
    void deliver(WSRMMessage message) {
        // Declared outside the try so the confirmation step after the catch still sees the value,
        // which stays false if an exception comes before it is computed.
        boolean asyncCallbackProcessing = false;
        try {
            IInputSequence inputSequence = (IInputSequence) message.getSequence();
            if (!initializeBookmarkAndProcessing(inputSequence)) {
                return;
            }
            asyncCallbackProcessing = isInAsyncCallbackProcessing();

            WaspSOAPMessage messageToDeliver = message.syndicate();
            ContextHolder contextHolder = message.getContextHolder();
            final Map callContextData = contextHolder.getCallContextData();

            AddressingHeaders imih = (AddressingHeaders) callContextData.get("addressing.input");
            synchronized (this) {
                // A missing input addressing header leaves requestId null, so a later reliable
                // response then has no related request ID.
                requestId = imih != null ? imih.messageID : null;
            }

            final long messageNumber = message.getMessageNumber();
            // Record the number on the sequence before the input chain runs.
            inputSequence.setCurrentMessageNumber(messageNumber);
            // During async callback processing, the sequence and message number go into a map
            // propagated to the client; otherwise they go straight into the call context under the
            // same keys.
            if (asyncCallbackProcessing) {
                /*
                             * we are in async callback processing; add sequence to propagate map
                             */
                Map propagate = (Map) callContextData.get("async.callcontext.propagate.to.client");
                // Create the propagation map lazily and store it back, so any entries already
                // placed there by others are kept.
                if (propagate == null) {
                    propagate = new HashMap();
                    callContextData.put("async.callcontext.propagate.to.client", propagate);
                }
                propagate.put("sequence.input", inputSequence);
                propagate.put("serverbookmark.message.number", new Long(messageNumber));
            } else {
                /*
                             * if regular processing, we use map for normal chain processing
                             */
                callContextData.put("sequence.input", inputSequence);
                callContextData.put("serverbookmark.message.number", new Long(messageNumber));
            }
            WaspContextHolder waspContextHolder = WaspContextHolder.createClone(contextHolder,
                    messageToDeliver);
            // handleInput returns the holder for the response, or null when the chain produces no
            // response.
            waspContextHolder = bookmark.handleInput(waspContextHolder);

            //enable processing of responded output sequence
            //TODO - this is kind of unelegant- bookmark chain interrupted and
            //WSRM handlers have to enable output sequence.
            if (!asyncCallbackProcessing) {
                // When the input sequence is half of a duplex sequence, its known length is copied
                // to the output half and that half is enabled so the response can use it. A length
                // of -1 is not copied.
                DuplexSequence sequence = (DuplexSequence) Module.getDuplexRegistry().getSequence(inputSequence.getID());
                if (sequence != null) {
                    OutputSequence outputSequence = sequence.getOutputSequence();
                    long length = inputSequence.getLength();
                    if (length != -1) {
                        outputSequence.setLength(length);
                    }
                    outputSequence.setActive(true); // request and response should be parts of same duplex sequence ;-)
                }
            }

            // A null holder means there is no response, so the invocation is only marked finished,
            // and the notify after the try wakes the waiter.
            if (waspContextHolder != null) {
                contextHolder = WsrmContextHolder.create(waspContextHolder);
                final Map context = contextHolder.getCallContextData();
                if (isAnonymous()) {
                    // Anonymous response: wrap it as a source message on the active output
                    // sequence and store it. The notify that follows the try wakes the waiter.
                    IOneWaySequence sequence = (IOneWaySequence) SequenceImpl.getActiveOutputSequence(context);
                    synchronized (this) {
                        anonymousDestinationResponse = ProviderImpl.messageFactory.createSourceMessage(waspContextHolder.getSoapMessage(),
                                contextHolder, null, message.getInvocation(), sequence, null);
                    }
                } else {
                    AddressingHeadersHelper.createAndSetupResponseOMIHfromIMIH(context);
                    IOutputSequence sequence = SequenceImpl.getActiveOutputSequence(context);
                    if (sequence != null) {                        
                        // The output policy, if present in the context, is copied into a fresh
                        // Policy; otherwise the response is sent with an empty Policy.
                        org.ixretia.wasp.policy.EffectivePolicy p = (org.ixretia.wasp.policy.EffectivePolicy) context.get("policy.output");
                        Policy policy = new Policy();
                        if (p != null) {
                            Policy.setupPolicy(policy, p);
                        }
                        SourceMessage responseMessage = ProviderImpl.messageFactory.createSourceMessage(waspContextHolder.getSoapMessage(),
                                contextHolder, policy, message.getInvocation(), sequence, requestId);
                        Source.send(responseMessage, sequence);
                    } else {
                        //send unreliable
                        final WaspSOAPMessage soapMessage = waspContextHolder.getSoapMessage();
                        // With no active output sequence the response goes out unreliably, and its
                        // addressing headers are built as fault or response depending on whether
                        // the SOAP body holds a fault.
                        if (((WaspInternalSOAPMessage)soapMessage).hasFault(null)) {
                            AddressingHeadersHelper.createAndSetupFaultOMIHfromIMIH(context);
                        } else {
                            AddressingHeadersHelper.createAndSetupResponseOMIHfromIMIH(context);
                        }
                        try {
                            waspContextHolder = bookmark.handleOutput(waspContextHolder, null);
                            handleIncomingAnonymousFault(waspContextHolder);
                        } catch (RemoteException e) {
                            // A failed unreliable send is only logged, so the invocation still
                            // goes on to notify and confirm.
                            log.warn("Exception while sending unreliable response", e);
                        }
                    }
                }
            } else {
                synchronized (this) {
                    invocationFinished = true;
                }
            }
        } catch (Exception e) {
            log.error("Exception while delivering message", e);
        }
        // Wakes one waiting thread on every path that reached the try's end or the catch.
        synchronized (this) {
            this.notify();
        }
        _autoConfirmMessage(message, asyncCallbackProcessing);
    }

    /**
     * Marks the message delivered on its input sequence unless the sequence uses explicit
     * confirmation. Nothing is done during async callback processing. Failures are logged and
     * never rethrown, except ThreadDeath.
     */
    private void _autoConfirmMessage(WSRMMessage message, boolean asyncCallbackProcessing) {
        try {
            if (!asyncCallbackProcessing) {
                try {
                    // change State of input sequence to Received
                    final IInputSequence sequence = (IInputSequence) message.getSequence();
                    if (!sequence.isExplicitConfirmation()) {
                        Destination.delivered(sequence, message.getMessageNumber());
                    }
                } catch (ThreadDeath e) {
                    throw e;
                } catch (Throwable t) {
                    log.error("can't confirm message, should be delivered more times", t);
                }
            }
        } catch (RuntimeException e) {
            log.warn(e);
        }
    }

    /**
     * For anonymous invocations a fault just ends the invocation. Otherwise it is handled only
     * during async callback processing and only for faults on an output sequence, found by the
     * fault's wire ID.
     */
    void deliverFault(FaultMessage faultMessage) {
        if (!isAnonymous()) {
            // handle output fault via sequence fault
            final Fault fault = faultMessage.getFault();
            try {
                if (!isInAsyncCallbackProcessing() || !fault.isOutput()) {
                    return;
                }
                // A lookup that throws SequenceException is caught below and ignored, so an
                // unknown wire ID is not an error.
                final IOutputSequence sequence = (IOutputSequence) Module.getOutputRegistry().getSequenceFromWireId(fault.getWireId());
                if (sequence != null) {
                    try {
                        // The worker runs through Template only while the checker finds the
                        // sequence unexpired. Invalid-acknowledgement and terminated-sequence
                        // faults are dropped quietly.
                        Template.invoke(sequence,
                                new Checker() {

                                    public boolean check() throws Exception {
                                        return !sequence.isExpired();
                                    }
                                },
                                new Worker() {

                                    public Object work() throws Exception {
                                        // TODO not efficient, store it
                                        final LongSet wholeSequence = sequence.getMetaData().getReceived();
                                        // delete all source messages of the sequence
                        final Iterator metadata = Module.getSourceMessageStore().delete(sequence, wholeSequence);
                                        final SOAPMessage faltSoapMessage = faultMessage.syndicate();
                                        while (metadata.hasNext()) {
                                            final SourceMessage.SourceMessageMetadata md = (SourceMessage.SourceMessageMetadata) metadata.next();
                                            // Each pending message gets its own clone of the fault
                                            // SOAP message. Its input addressing header is then
                                            // marked as a RESPONSE to that message's ID and fed
                                            // into the input chain. If the header is missing the
                                            // whole loop stops.
                                            WaspContextHolder waspContextHolder = WaspContextHolder.createClone(faultMessage.getContextHolder(),
                                                    (WaspSOAPMessage) ((WaspInternalSOAPMessage)faltSoapMessage).clone());
                                            final AddressingHeaders addr = (AddressingHeaders) waspContextHolder.getCallContextData().get("addressing.input");
                                            if (addr == null) {
                                                break;
                                            }
                                            addr.setRelatedMessageID(md.getId(), AddressingHeaders.Relationship.RESPONSE);
                                            bookmark.handleInput(waspContextHolder);
                                        }
                                        return null;
                                    }
                                }, null);
                    } catch (InvalidAcknowledgementFault e) {
                        // ignored
                    } catch (SequenceTerminatedFault e) {
                        // ignored
                    } catch (ThreadDeath e) {
                        throw e;
                    } catch (Throwable e) {
                        log.warn("Should not happen!!", e);
                    }
                } else {
                    log.warn("Fault on unknown output sequence: " + sequence);
                }
            } catch (SequenceException se) {
                // unknown sequence, fine
            }
        } else {
            setInvocationFinished();
        }
    }

    /**
     * Static, so all CreateSequence handling in this class is serialized. Without it, two
     * concurrent requests could both miss the lookups below and create two sequences for the same
     * request.
     */
    private static Object createSequenceLock = new Object();
    
    /**
     * An offered output ID marks a duplex request. An existing input sequence is reused when one
     * matches the CreateSequence message ID or, failing that, the offered wire ID. Only otherwise
     * is a new one-way or duplex sequence created. Any exception becomes a CreateSequenceRefused
     * fault message, and null is returned when even that cannot be built.
     */
    public Message deliverCSMessage(DestinationCreateSequenceMessage message) {
        boolean isDuplexSequence = false;
        synchronized (createSequenceLock) {
            try {
                final String inputMessageId = message.getMessageId();
                final String outputWireId = message.getOfferedId();
                
                // TODO use acksTo later on
                isDuplexSequence = outputWireId != null;
                IInputSequence inputSequence = (IInputSequence) //
                Module.getInputRegistry().loadSequenceFromCreateSequenceMessageId(inputMessageId, super.getProcessing());
                // A new output message ID is generated on every call, including calls that reuse
                // an existing sequence.
                String outputMessageId = "omi:" + UUID.uuidgen();
                if (inputSequence == null) {
                    // we can get sequence ID from offered sequence id
                    OutputSequence outputSequence = (OutputSequence) //
                    Module.getOutputRegistry().loadSequenceFromWireId(outputWireId, super.getProcessing());
                    if (outputSequence != null) {
                        inputSequence = (IInputSequence) Module.getInputRegistry().loadSequence(outputSequence.getID(), super.getProcessing());
                    }
                }
                if (inputSequence == null) {
                    String inputWireId = "req:" + UUID.uuidgen();
                    if (isDuplexSequence) {
                        // FIXME other part of sequence should be reused, now sequence 
                        // ID is populated to both sequences
                        // creating new duplex sequence
                        String sequenceId = "dsi:" + UUID.uuidgen();
                        IDuplexSequenceRegistry.ServerDuplexSequenceInfo info = new IDuplexSequenceRegistry.ServerDuplexSequenceInfo(sequenceId,
                                inputWireId, outputWireId, super.getProcessing(), inputMessageId,
                                outputMessageId, message.getAcksTo());
                        DuplexSequence sequence = Module.getDuplexRegistry().createServerSequence(info);
                        // FIXME wrong types!!!
                        inputSequence = (IInputSequence) sequence.getInputSequence();
                        // Both halves exist from the start, and the output half is enabled at once
                        // for a duplex sequence.
                        sequence.getOutputSequence().setActive(true);
                    } else {
                        // creating new input sequence
                        String sequenceId = "isi:" + UUID.uuidgen();
                        IOneWaySequenceRegistry.ServerInputSequenceInfo info = new IOneWaySequenceRegistry.ServerInputSequenceInfo(sequenceId,
                                inputWireId, super.getProcessing(), message.getAcksTo(), inputMessageId,
                                outputMessageId);
                        inputSequence = (IInputSequence) Module.getInputRegistry().createServerSequence(info);
                    }
                    // the sequence expires when the CreateSequence asks (else a year on)
                    if (message.getExpires() != null) {
                        // The requested duration is added to the current time in milliseconds. For
                        // example, a value of 60000 gives an expiry one minute after this call.
                        // This applies only to newly created sequences.
                        inputSequence.setExpires(new java.util.Date(System.currentTimeMillis() + message.getExpires().getValue()));
                    }
                }
                EndpointReference acksTo;
                // Only an accepted offer gets an acksTo, set to this service's URL, or to the
                // connection URI when no service URL is known.
                if (isDuplexSequence) {
                    acksTo = new EndpointReference(_getServiceOrConnectionUrl());
                } else {
                    acksTo = null;
                }

                //init context and bookmark for response
                if (!initializeBookmarkAndProcessing(inputSequence)) {
                    return null;
                }
                    
                //refresh OMIH for response
                final Map contextData = message.getContextHolder().getCallContextData();
                // Control-message addressing headers are derived from the input ones. The fallback
                // below creates them related only to the CreateSequence message ID.
                AddressingHeadersHelper.createAndSetupControlOMIHfromIMIH(contextData);
                AddressingHeaders omih = (AddressingHeaders) contextData.get("addressing.output");
                if (omih == null) { //this should never happen, bookmark should fill out OMIH
                    //create OMIH
                    omih = new AddressingHeaders(new EndpointReference());
                    omih.setRelatedMessageID(inputMessageId, null);                    
                    contextData.put("addressing.output", omih);
                }
                //set up output messageId
                omih.messageID = outputMessageId;

                /*
                 * set up output policy and add it to output message.
                 */
                ClientBookmarkImpl.setupOutputPolicy(contextData);

                //bind output policy for sending response to context data
                final Object po = Current.getCallContext().getContextData().get("policy.output");
                if (po != null) {
                    EffectivePolicy op = (EffectivePolicy) po;
                    Policy.setupPolicy(message.getPolicy(), op);
                    Current.getCallContext().getContextData().put("policy.output", op);
                }

                /* Response from the server as CreateSequenceResponse message. */
                SourceCreateSequenceResponseMessage responseMessage = new SourceCreateSequenceResponseMessage(
                        message.getContextHolder(), message.getPolicy(), message.getInvocation(),
                        inputSequence, inputMessageId, acksTo, message.getExpires());
                return responseMessage;
            } catch (Exception e) {
                // The first argument is the inverse of the duplex flag as it stood when the
                // exception was thrown.
                Fault fault = new CreateSequenceRefusedFault(!isDuplexSequence,
                        "Sequence cannot be created since following exception was caught " + e);
                try {
                    FaultMessage faultMessage = ProviderImpl.messageFactory.createFaultMessage(
                            fault, message.getContextHolder(), message.getMessageFactory());
                    return faultMessage;
                } catch (SOAPException e1) {
                    log.error("Exception while sending CreateSequenceRefused fault", e1);
                }
            }
        }
        return null;
    }

    /**
     * Prefers the endpoint's configured service URL. Otherwise it uses the URI of the transport
     * connection stored in the current call context.
     */
    private static final String _getServiceOrConnectionUrl() {
        String serviceUrl = Current.getServiceEndpointContext().getServiceEndpoint().getServiceURL();
        if (serviceUrl == null) {
            final java.util.Map ctxData = Current.getCallContext().getContextData();
            Connection cn = (Connection) ctxData.get("wasp.transport.connection");
            serviceUrl = cn.getURI().toExternalForm();
        }
        return serviceUrl;
    }

    /**
     * Handles the last message of an input sequence. In async callback processing the message goes
     * to deliver instead. For a duplex sequence the length is fixed and a LastMessage is sent back
     * on the output half; for a one-way sequence the length is set and the invocation ends.
     * Auto-confirmation runs only if no exception occurred.
     */
    public void deliverLastMessage(DestinationLastMessage message) {
        IOneWaySequence inputSequence = message.getSequence();
        if (!initializeBookmarkAndProcessing(inputSequence)) {
            return;
        }

        final boolean asyncCallbackProcessing = isInAsyncCallbackProcessing();
        if (asyncCallbackProcessing) {
            deliver((WSRMMessage) message);
            return;
        }
        try {            
            // if there is a output sequence related to input sequence send last message
            final IDuplexSequence duplexSequence = (IDuplexSequence) (Module.getDuplexRegistry().getSequence(
                    inputSequence.getID()));
            if (duplexSequence != null) {
                // set sequence length
                duplexSequence.setLength(message.getMessageNumber());
                //TODO findout what closing duplex sequence mean for IBM implementation
                final IOutputSequence outputSequence = (IOutputSequence) duplexSequence.getOutputSequence();
                SourceMessage responseMessage = new SourceLastMessage(message.getContextHolder(),
                        message.getPolicy(), this, outputSequence, null);
                final Map contextData = message.getContextHolder().getCallContextData();
                // Control addressing headers for the reply, with empty ones stored if none were
                // produced.
                AddressingHeadersHelper.createAndSetupControlOMIHfromIMIH(contextData);
                AddressingHeaders omih = (AddressingHeaders) contextData.get("addressing.output");
                if (omih == null) {
                    omih = new AddressingHeaders(new EndpointReference());
                    contextData.put("addressing.output", omih);
                }
                // An anonymous reply hands the prepared LastMessage to the waiting thread;
                // otherwise a freshly built one goes out reliably on the output sequence.
                if (isAnonymous()) {
                    synchronized (this) {
                        anonymousDestinationResponse = responseMessage;
                        this.notify();
                    }
                } else {
                    final SourceLastMessage msg = new SourceLastMessage(message.getContextHolder(),
                            message.getPolicy(), this, outputSequence, null);
                    Source.send(msg, outputSequence);

                }
            } else {
                // set sequence length
                inputSequence.setLength(message.getMessageNumber());
                // Without a duplex partner there is no reply, so the invocation is marked finished
                // and a waiter is woken.
                synchronized (this) {
                    invocationFinished = true;
                    notify();
                }
            }
            // Always called with false here, because the async case returned earlier.
            _autoConfirmMessage(message, asyncCallbackProcessing);
        } catch (Exception e) {
            log.error("Can't deliver LastMessage message", e);
        }
    }

    /**
     * Shows the invocation ID and the three anonymous-addressing flags.
     */
    public final String toString() {
        final StringBuffer string = new StringBuffer();
        string.append("ServerIvocation=");
        string.append(this.getInvocationId());
        string.append(";anonymousFrom=");
        string.append(anonymousFrom);
        string.append(";anonymousReplyTo=");
        string.append(anonymousReplayTo);
        string.append(";anonymousFaultTo=");
        string.append(anonymousFaultTo);
        return string.toString();
    }

    /**
     * True only when the bookmark's endpoint context exists and holds the async callback service
     * entry. It assumes the bookmark is a ServerBookmarkImpl.
     */
    private final boolean isInAsyncCallbackProcessing() {
        final ServiceEndpointContext context = ((ServerBookmarkImpl)(Object)bookmark).getServiceEndpointContext();
        return (context != null) && (context.getContextData().get("serverbookmark.async.callback.service") != null);
    }
}
