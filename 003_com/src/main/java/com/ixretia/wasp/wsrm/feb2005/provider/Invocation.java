package com.ixretia.wasp.wsrm.feb2005.provider;

import com.ixretia.wasp.addressing.AddressingHeadersHelper;
import com.ixretia.wasp.wsrm.feb2005.Module;
import com.ixretia.wasp.wsrm.feb2005.provider.fault.Fault;
import com.ixretia.wasp.wsrm.feb2005.provider.fault.SequenceTerminatedFault;
import com.ixretia.wasp.wsrm.feb2005.provider.fault.UnknownSequenceFault;
import com.ixretia.wasp.wsrm.feb2005.provider.header.SequenceAcknowledgementHeader;
import com.ixretia.wasp.wsrm.feb2005.provider.protocol.DestinationLastMessage;
import com.ixretia.wasp.wsrm.feb2005.provider.protocol.DestinationTerminateSequenceMessage;
import com.ixretia.wasp.wsrm.feb2005.provider.protocol.SourceTerminateSequenceMessage;
import com.ixretia.wasp.wsrm.feb2005.sequence.HandshakeCorrelator;
import com.ixretia.wasp.wsrm.feb2005.sequence.SequenceImpl;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;

import org.garnetor.util.RuntimeWrappedException;
import org.ixretia.logging.Category;
import org.ixretia.wasp.addressing.AddressingHeaders;
import org.ixretia.wasp.policy.EffectivePolicy;
import org.ixretia.wasp.policy.PolicyException;
import org.ixretia.wasp.rpc.handler.Bookmark;
import org.ixretia.wasp.rpc.handler.ContextHolder;
import org.ixretia.wasp.rpc.handler.WaspContextHolder;
import org.ixretia.wasp.soap.WaspInternalSOAPMessage;
import org.ixretia.wasp.soap.WaspSOAPMessage;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.wsrm.feb2005.sequence.IDuplexSequence;
import org.ixretia.wasp.wsrm.feb2005.sequence.IInputSequence;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequence;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOutputSequence;
import org.ixretia.wasp.wsrm.sequence.OneWaySequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;

/**
 * WSRM related information which is received or send
 * and associated with one invocation.
 *
 * There are two implementors. For a ServiceClient processing a
 * ClientInvocation is created, otherwise a ServerInvocation.
 */
public abstract class Invocation implements Externalizable {

    /**
     * Fixed so that streams written by writeExternal stay readable by this class; the field layout
     * itself is set by writeExternal and readExternal.
     */
    static final long serialVersionUID = -3840001562950847452L;

    protected Bookmark bookmark;
    protected boolean anonymousFrom;
    protected boolean anonymousReplayTo;
    protected boolean anonymousFaultTo;

    private Processing processing;

    /**
     * Pending anonymous ACK - this ack will be send with anonymous reply.
     */
    protected SequenceAcknowledgementHeader anonymousAck;

    /**
     * Destination response for anonymous sequences.
     * Will be returned from receive method.
     */
    protected WSRMMessage anonymousDestinationResponse;

    /**
     * Anonymous response is terminating fault - this fault will be returned from receive method.
     */
    protected Fault anonymousFault;

    /**
     * Indication that readResponse can return null within one invocation, e.g.
     * another response will not be received.
     */
    protected boolean invocationFinished;

    /**
     * Reference from id to invocation, used for persistent storage of Invocation.
     */
    private long id;
    /**
     * Read and incremented only inside the static synchronized generateId, so invocations
     * constructed concurrently get distinct ids. It starts at 0 and is not serialized.
     */
    private static long lastId = 0;

    /**
     * Every reference to this object must be synchronized by id2Invocation.
     */
    private static final Map id2Invocation = new HashMap();

    /** Logging category. */
    private static final Category log = Category.getCategory("com.ixretia.wasp.wsrm.feb2005.provider.Invocation");

    /**
     * SAAJ <code>MessageFactory</code> used to create messages. This may be <code>null</code>.
     */
    protected javax.xml.soap.MessageFactory messageFactory;

    /**
     * Name of message property storing current message number.
     */
    protected static final String CLIENT_CURRENT_MESSAGE_NUMBER = "client.current.message.number";

    /**
     * Needed by Externalizable. readExternal fills only the fields it reads; processing,
     * messageFactory and the pending anonymous response, fault and ack stay null.
     */
    protected Invocation() {}

    protected Invocation(Bookmark bookmark, Processing processing,
                         boolean anonymousFrom, boolean anonymousReplayTo, boolean anonymousFaultTo) {
        this.bookmark = bookmark;
        this.processing = processing;
        this.anonymousFrom = anonymousFrom;
        this.anonymousReplayTo = anonymousReplayTo;
        this.anonymousFaultTo = anonymousFaultTo;
        // Every invocation gets an id here; init() then either registers it or replaces it with
        // -1.
        id = generateId();
    }

    /**
     * Registers an anonymous invocation under its id so that a deserialized
     * copy can be resolved to this instance by getInvocation.
     * A non-anonymous invocation gets the id -1.
     */
    public void init() {
        // Only anonymous invocations are registered, because only they wait for a response in
        // receive or readResponse. A deserialized copy finds the waiting instance through
        // getInvocation.
        if (isAnonymous()) {
            synchronized (id2Invocation) {
                id2Invocation.put(new Long(id), this);
            }
        } else {
            // -1 marks an unregistered invocation; getInvocation returns this for it without a map
            // lookup.
            id = -1;
        }
    }

    /**
     * Factory method for Invocation creation. If the passed Processing is
     * instance of ServiceClient, then ClientInvocation is created otherwise
     * ServerInvocation.
     *
     * @param bookmark Bookmark.
     * @param processing Processing.
     * @param anonymousFrom whether From is anonymous
     * @param anonymousReplayTo whether ReplyTo is anonymous
     * @param anonymousFaultTo whether FaultTo is anonymous
     * @return Newly created Invocation.
     */
    public static Invocation createInvocation(Bookmark bookmark, Processing processing,
            boolean anonymousFrom, boolean anonymousReplayTo, boolean anonymousFaultTo) {
        // Any Processing that is not a ServiceClient, including null, yields a ServerInvocation.
        if (processing instanceof ServiceClient) {
            return new ClientInvocation(bookmark, processing,
                                        anonymousFrom, anonymousReplayTo, anonymousFaultTo);
        }

        return new ServerInvocation(bookmark, processing, anonymousFrom,
                                    anonymousReplayTo, anonymousFaultTo);
    }

    /**
     * Delivers the message on the way in.
     *
     * @param m SOAPMessage to deliver.
     */
    abstract void deliver(WSRMMessage m);

    /**
     * Delivers the Fault on the way in.
     *
     * @param m Fault to deliver.
     */
    abstract void deliverFault(FaultMessage m);

    /**
     * Delivers a CS message on the way in.
     *
     * @param m Message.
     * @return Response Message or null
     */
    public abstract Message deliverCSMessage(DestinationCreateSequenceMessage m);


    /**
     * Delivers a CSR message with correlation header on the way in.
     *
     * @param m Message.
     * @return Null always.
     */
    public Message deliverCSRMessage(DestinationCreateSequenceResponseMessage m) {
        try {
            // The CSR is matched to the pending CS by its RelatesTo value.
            IOutputSequence os = HandshakeCorrelator.getSequence(m.getRelatesTo());

            // No correlated sequence: nothing is changed and the CSR is dropped.
            if (os == null) {
                log.warn("Received CSR message but no sequence found, message: " + m);
                // sequence not found, warn and quit
                return null;
            }

            // Set before the state change below, which starts accepting new output messages for
            // this sequence, so those messages have the wire identifier.
            os.setWireId(m.getIdentifier());

            // in a case of duplex sequence acks to have to be set up
            IDuplexSequence dp = (IDuplexSequence)Module.getDuplexRegistry().getSequence(os.getID());

            // For a duplex sequence the state is set on the pair, and the paired input sequence
            // takes its AcksTo from the CSR.
            if (dp != null) {
                // flip states on our os/is pair to prevent re-sending CS message
                // this also accepts new output messages
                dp.setState(OneWaySequence.State.DELIVERED);

                // and initialize acksTo
                IInputSequence is = (IInputSequence)dp.getInputSequence();
                is.setAcksTo(m.getAcksTo());
            } else {
                // not a duplex sequence
                os.setState(OneWaySequence.State.DELIVERED);
            }

            // Reached only when every step above succeeded. If one throws, the correlation entry
            // and the stored CS message are kept.
            HandshakeCorrelator.removeSequence(m.getRelatesTo());

            Module.getSourceMessageStore().deleteCSMessage(os);

        } catch (Exception e) {
            // Every exception ends here, so the caller always gets null.
            log.error("Can't deliver CSR message", e);
        }

        return null;
    }

    /**
     * Delivers a sequence terminate message to the destination.
     *
     * @param m the terminate sequence message
     * @return a fault message or the acknowledgement
     */
    public Message deliverTSMessage(DestinationTerminateSequenceMessage m) {
        String wId = m.getIdentifier();
        try {
            // Looked up by the wire identifier in the message, within this invocation's
            // Processing.
            IInputSequence is = Module.getInputRegistry().loadSequenceFromWireId(wId, getProcessing());

            if (is == null) {
                String msg = "Terminate Sequence Message of an unknown sequence received " + wId;
                Fault f = new UnknownSequenceFault(wId, false, msg);
                log.warn(msg);

                return new FaultMessage(f, m.getContextHolder(), m.getMessageFactory());
            }

            // A SequenceException from the lookup or from this state change is answered with a
            // SequenceTerminatedFault, not rethrown.
            is.setState(OneWaySequence.State.TERMINATED);
        } catch (SequenceException e) {
            Fault f = new SequenceTerminatedFault(wId, false,
                        "When delivering Terminate Sequence Message of " + wId + ", an exception caught: " + e);

            log.warn("When delivering Terminate Sequence Message of " + wId + ", an exception caught!", e);

            return new FaultMessage(f, m.getContextHolder(), m.getMessageFactory());
        }

        // The acknowledgement is built on a clone of the request's context holder, not on the
        // holder itself.
        return Destination.deliverAck(m, WsrmContextHolder.createClone(m.getContextHolder()));
    }

    /**
     * Delivers the last message on the way in.
     *
     * @param m the last message
     */
    public abstract void deliverLastMessage(DestinationLastMessage m);

    /**
     * Waits for response from the server.
     *
     * @param contextHolder ContextHolder.
     * @return WSRMMessage response or null when does not expect response.
     */
    WSRMMessage receive(ContextHolder contextHolder) {
        try {
            // A non-anonymous invocation never waits and always gets null.
            if (isAnonymous()) {
                synchronized (this) {
                    // The condition is checked again after every wake-up. invocationFinished does
                    // not end this wait, unlike in readResponse.
                    while (anonymousDestinationResponse == null &&
                           anonymousFault == null) {
                        wait();
                    }

                    // Drops the id registration before returning, so getInvocation on a
                    // deserialized copy then returns the copy itself.
                    finish();

                    // make sure that Fault is converted to WSRMMessage
                    try {
                        if (anonymousDestinationResponse == null &&
                                anonymousFault != null) {

                            // The converted fault is stored, so a later call returns the same
                            // message without converting again.
                            anonymousDestinationResponse =
                                ProviderImpl.messageFactory.createFaultMessage(
                                        anonymousFault, contextHolder, getMessageFactory());
                        }
                    } catch (SOAPException e) {
                        log.error("can't read response", e);

                        // The method declares no checked exceptions, so the SOAPException is
                        // wrapped.
                        throw new RuntimeWrappedException(e);
                    }

                    return anonymousDestinationResponse;
                }
            }
        } catch (InterruptedException ie) {
            // After an interrupt the caller gets null, the same as when no response is expected.
            log.warn("Waiting for response has been interrupted", ie);
        }

        return null;
    }

    /**
     * Sends WSRMMessage to a provider.
     *
     * @param m the message to send
     */
    abstract void send(WSRMMessage m);

    /**
     * Checks right setting of the directly correlated response.
     *
     * @param sequence the sequence
     * @param correlation the correlation id
     */
    abstract void correlateResponse(IOneWaySequence sequence, String correlation);

    /**
     * Sends a WS-ReliableMessaging SequenceAcknowledgement message.
     *
     * @param ack The SequenceAcknowledgementHeader.
     * @param contextHolder The ContextHolder.
     * @param is The IInputSequence being acknowledged.
     */
    void sendAck(SequenceAcknowledgementHeader ack,
                 ContextHolder contextHolder, IInputSequence is) {
        try {
            // messageFactory may be null. Any exception here, or later in this method, is only
            // logged at debug level and no ack is sent.
            WaspSOAPMessage ackMessage = (WaspSOAPMessage)messageFactory.createMessage();
            ackMessage.setSOAPAction("http://schemas.xmlsoap.org/ws/2005/02/rm/SequenceAcknowledgement");

            SOAPHeader sh = ackMessage.getSOAPPart().getEnvelope().getHeader();
            // The header carries the sequence's wire identifier, not its internal ID.
            ack.serialize(sh, is.getWireId());

            WaspContextHolder ch = WaspContextHolder.createClone(contextHolder, ackMessage);
            Map cmi = ch.getCallContextData();

            // setup OMIH based on IMIH settings
            AddressingHeadersHelper.createAndSetupControlOMIHfromIMIH(cmi);
            // we have to set TO according to AcksTo of the sequence
            AddressingHeaders outputHeaders = (AddressingHeaders)cmi.get("addressing.output");
            // The ack goes to the sequence's AcksTo. The To of existing output headers is
            // overwritten; when there are none, new ones are created.
            if (outputHeaders == null) {
                outputHeaders = new AddressingHeaders(is.getAcksTo());
                cmi.put("addressing.output", outputHeaders);
            } else {
                outputHeaders.to = is.getAcksTo();
            }

            // way-in data should be cleaned up
            ch.getMessageProperties().remove("current.position.in.chain");

            // The result is the response context holder and may be null; both handlers below
            // accept null.
            ch = bookmark.handleOutput(ch, getProcessing());

            // An anonymous response may be a TerminateSequence. Only when it is not one is it
            // checked as a possible fault.
            if (!handleIncomingAnonymousTSMessage(ch)) {
                handleIncomingAnonymousFault(ch);
            }
        } catch (Exception e) {
            log.debug("Can't send ack", e);
        }
    }

    /**
     * Delivers an incoming anonymous TerminateSequence message, if the response is one.
     *
     * @param ch the response context holder
     * @return true when a TerminateSequence message was delivered
     */
    private boolean handleIncomingAnonymousTSMessage(
        WaspContextHolder ch) throws PolicyException, SOAPException, WSRMSerializationException {
        // No response context means there is nothing to deliver.
        if (ch == null) {
            return false;
        }

        Map cmi = ch.getCallContextData();

        String action = ch.getSoapMessage().getSOAPAction();
        AddressingHeaders imih = (AddressingHeaders)cmi.get("addressing.input");

        // Handled only when input addressing headers exist and the SOAP action is
        // TerminateSequence.
        if (imih != null && action.equals("http://schemas.xmlsoap.org/ws/2005/02/rm/TerminateSequence")) {
            Policy policy = new Policy();
            EffectivePolicy ep = (EffectivePolicy)cmi.get("policy.input");

            if (ep != null) {
                Policy.setupPolicy(policy, ep);
            }

            DestinationTerminateSequenceMessage m = new DestinationTerminateSequenceMessage(ch.getSoapMessage(), ch, policy, this);
            // The ack or fault returned by deliverTSMessage is not used here.
            deliverTSMessage(m);
            // The incoming message is released once it has been delivered.
            m.soapMessage.release();

            return true;
        }

        return false;
    }

    /**
     * Sends a WS-ReliableMessaging Fault message.
     *
     * @param m The FaultMessage when a WS-ReliableMessaging Fault occurs.
     */
    void sendFault(FaultMessage m) {
        try {
            ContextHolder ch = m.getContextHolder();

            WaspSOAPMessage outMessage = m.syndicate();

            // The outgoing fault uses a clone of the message's context holder, with the syndicated
            // SOAP message.
            WaspContextHolder oms = WaspContextHolder.createClone(ch, outMessage);

            Map cmi = oms.getCallContextData();

            // setup OMIH based on IMIH settings
            AddressingHeadersHelper.createAndSetupFaultOMIHfromIMIH(cmi);

            // Its result may be an anonymous response, which is released below if it is a fault.
            oms = bookmark.handleOutput(oms, getProcessing());

            // release soap message if it was an anonymous fault response
            handleIncomingAnonymousFault(oms);
        } catch (Exception e) {
            log.warn("can't send fault", e);
        }
    }

    void sendTerminateSequence(ContextHolder contextHolder,
                               IOutputSequence sequence, Policy policy)
        throws SOAPException {
        try {
            // The message is addressed by the sequence's wire identifier.
            SourceTerminateSequenceMessage terminateSequenceMessage = new SourceTerminateSequenceMessage(sequence.getWireId(), this);
            WaspContextHolder ch = WaspContextHolder.createClone(
                contextHolder, terminateSequenceMessage.getSoapMessage());

            ch = bookmark.handleOutput(ch, getProcessing());
            handleIncomingAnonymousFault(ch);
        } catch (Exception e) {
            // Every exception, including SOAPException, is logged and not rethrown.
            log.warn("Can't send sequence terminate message", e);
        }
    }

    /**
     * Waits for a response from the server.
     *
     * @param ch ContextHolder.
     * @return WSRMMessage response or null when does not expect response.
     */
    WSRMMessage readResponse(ContextHolder ch) {
        try {
            // Unlike receive, the wait here also ends when invocationFinished is set. There are
            // then three outcomes: a response, a fault, or neither.
            if (isAnonymous()) {
                synchronized (this) {
                    while (anonymousDestinationResponse == null &&
                           anonymousFault == null &&
                           !invocationFinished) {
                        wait();
                    }

                    // finish Invocation
                    finish();

                    // make sure that Fault is converted to WSRMMessage
                    try {
                        // For a response, its sequence becomes the active output sequence. The
                        // current message number of the input sequence is overridden when the
                        // context holds one.
                        if (anonymousDestinationResponse != null) {
                            Map cmi = anonymousDestinationResponse.
                                getContextHolder().getCallContextData();

                            // put the sequence of the response as active output
                            SequenceImpl.setActiveOutputSequence((IOutputSequence)anonymousDestinationResponse.getSequence(), cmi);

                            // override current message number of the input sequence
                            Object cmn1 = cmi.get("serverbookmark.message.number");

                            if (cmn1 != null) {
                                // The value must be a Long, and "sequence.input" must then be
                                // present in the same context data.
                                long cmn = ((Long) cmn1).longValue();

                                IInputSequence is = (IInputSequence) cmi.get("sequence.input");

                                try {
                                    is.setCurrentMessageNumber(cmn);
                                } catch (SequenceException e) {
                                    log.error(
                                        "Can't set current message number " +
                                        is.getID() + " - " + cmn, e);
                                    throw new RuntimeWrappedException(e);
                                }
                            }
                        } else if (anonymousFault != null) {
                            // The fault is syndicated with this invocation's factory before it is
                            // wrapped as a message.
                            anonymousFault.syndicate(messageFactory);
                            anonymousDestinationResponse =
                                ProviderImpl.messageFactory.createFaultMessage(anonymousFault, ch, getMessageFactory());
                        } else {
                            // finished asynchronous Invocation
                            if (messageFactory == null || anonymousAck == null) {
                                // Finished with neither a response nor a fault: a reply is built
                                // only when a pending ack and a factory both exist.
                                return null;
                            }

                            // An empty message whose only content will be the pending ack added
                            // below.
                            WaspSOAPMessage message = (WaspSOAPMessage)messageFactory.createMessage();
                            message.setSOAPAction("http://schemas.xmlsoap.org/ws/2005/02/rm/SequenceAcknowledgement");

                            anonymousDestinationResponse =
                                ProviderImpl.messageFactory.createSourceMessage(message, ch, null, this, null, null);
                        }
                    } catch (SOAPException e) {
                        log.error("can't read response", e);

                        throw new RuntimeWrappedException(e);
                    }

                    // A pending ack is attached to whatever response is returned, whether a real
                    // response, a fault or the empty carrier.
                    if (anonymousAck != null) {
                        anonymousDestinationResponse
                            .addHeader(anonymousAck);
                    }

                    return anonymousDestinationResponse;
                }
            }
        } catch (InterruptedException ie) {
            log.warn("Waiting for response has been interrupted", ie);
        }

        return null;
    }

    /**
     * Marks the synchronous invocation as finished and wakes a waiting reader.
     */
    public void setInvocationFinished() {
        synchronized (this) {
            // The flag stays set, so later readResponse calls do not block. notify wakes only one
            // waiting thread.
            invocationFinished = true;

            notify();
        }
    }

    /**
     * Returns the Bookmark of this Invocation.
     *
     * @return Bookmark.
     */
    public Bookmark getBookmark() {
        return bookmark;
    }

    /**
     * Returns id of the current invocation.
     *
     * @return Id of Invocation.
     */
    public int getInvocationId() {
        // Based on object identity, not on the persisted id, so a deserialized copy reports a
        // different value.
        return System.identityHashCode(this);
    }

    /**
     * Returns Processing.
     *
     * @return Processing.
     */
    public Processing getProcessing() {
        return processing;
    }

    /**
     * Is anonymous
     */
    protected final boolean isAnonymous() {
        // Any one anonymous address makes the whole invocation anonymous.
        return anonymousFrom || anonymousReplayTo || anonymousFaultTo;
    }

    public void setMessageFactory(javax.xml.soap.MessageFactory messageFactory) {
        this.messageFactory = messageFactory;
    }

    public javax.xml.soap.MessageFactory getMessageFactory() {
        return messageFactory;
    }

    private static synchronized long generateId() {
        return lastId++;
    }

    public Invocation getInvocation() {
        // An unregistered invocation resolves to itself.
        if (id == -1) {
            return this;
        }
        synchronized (id2Invocation) {
            Invocation ret = (Invocation)id2Invocation.get(new Long(id));
            // When nothing is registered under this id, for example after finish() or in another
            // JVM, the invocation itself is returned.
            if (ret != null) {
                return ret;
            } else {
                return this;
            }
        }
    }

    /**
     * Method returns false when it has been impossible to resolve Bookmark and Processing for this invocation.
     * Always call this method to check return status to abort processing of this Invocation when if false returned.
     */
    protected final boolean initializeBookmarkAndProcessing(IOneWaySequence sequence) {
        // The bookmark and processing are taken from the sequence. When it has no Processing,
        // nothing changes and false tells the caller to abort.
        Processing processingFromSequence =
            sequence.getProcessing();

        if (processingFromSequence != null) {
            bookmark.init(processingFromSequence);
            processing = processingFromSequence;
            return true;
        }

        return false;
    }

    /**
     * Returns the message type parsed from the soap message of the context holder.
     *
     * @param message the response context holder
     * @return the message type or null
     * @throws SOAPException
     */
    protected ProviderImpl.MessageType handleIncomingAnonymousFault(WaspContextHolder message) throws SOAPException {
        if (message == null) {
            return null;
        }

        WaspInternalSOAPMessage msg = (WaspInternalSOAPMessage)message.getSoapMessage();

        ProviderImpl.MessageType messageType = null;
        try {
            // When parsing fails, the invocation is marked finished so a waiting readResponse
            // wakes. null is then returned.
            messageType = ProviderImpl.getMessageType(msg);
        } catch (SOAPException e) {
            log.warn("exception while receiving message", e);

            setInvocationFinished();
        }

        if (messageType == null) {
            return null;
        }

        // releases soap message if it is a fault
        int contentType = messageType.getType();
        // Only type 1 is released here; any other message stays with the caller.
        if (contentType == 1) {
            msg.release();
        }

        return messageType;
    }

    // --- Externalizable interface

    /**
     * Deserializes this invocation from an object input stream.
     *
     * @param in Input Stream to read object from.
     * @throws IOException if there was a problem reading from the stream.
     * @throws ClassNotFoundException if the Bookmark class can't be found.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // The fields must be read in exactly the order writeExternal writes them.
        bookmark = (Bookmark)in.readObject();
        anonymousFrom = in.readBoolean();
        anonymousReplayTo = in.readBoolean();
        anonymousFaultTo = in.readBoolean();
        invocationFinished = in.readBoolean();
        id = in.readLong();
    }

    /**
     * Serializes this Invocation to an Object Output Stream.
     *
     * @param out Output Stream to write to.
     * @throws IOException if there is a problem writing to that stream.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        // The order here must match readExternal. Processing, the message factory and pending
        // responses are not written.
        out.writeObject(bookmark);
        out.writeBoolean(anonymousFrom);
        out.writeBoolean(anonymousReplayTo);
        out.writeBoolean(anonymousFaultTo);
        out.writeBoolean(invocationFinished);
        out.writeLong(id);
    }

    /**
     * Removes the id reference of this Invocation;
     * called when a destination response has been received.
     */
    public void finish() {
        synchronized (id2Invocation) {
            // Removing an id that is not registered, such as -1, changes nothing.
            id2Invocation.remove(new Long(id));
        }
    }

    /**
     * Indication to perform some operation with client bookmark to let wsa know that this is async conversation.
     *
     * @param mProperties header chain properties from the time the request was sent.
     */
    public void setAsyncConversation(Map mProperties) {
    }

}
