/*
 * Processes WS-ReliableMessaging traffic on the destination side and decides what the invocation
 * hands back to the service layer. deliver first passes the message to deliverAck. deliverAck
 * applies any SequenceAcknowledgement headers to outbound sequences and sends TerminateSequence
 * once the acknowledged numbers cover a whole sequence; a queued anonymous response found there
 * ends deliver at once. deliver then stores a message that carries a Sequence header, under a lock
 * on both the sequence queue resource and the sequence, acknowledges it, and then answers an
 * AckRequested header. delivered removes a processed message from the destination store, and
 * sendAck builds each acknowledgement from the numbers the store reports as received.
 */
package com.ixretia.wasp.wsrm.feb2005.provider;

import com.ixretia.wasp.addressing.AddressingHeadersHelper;
import com.ixretia.wasp.wsrm.feb2005.Module;
import com.ixretia.wasp.wsrm.feb2005.provider.fault.Fault;
import com.ixretia.wasp.wsrm.feb2005.provider.fault.InvalidAcknowledgementFault;
import com.ixretia.wasp.wsrm.feb2005.provider.fault.SequenceTerminatedFault;
import com.ixretia.wasp.wsrm.feb2005.provider.fault.UnknownSequenceFault;
import com.ixretia.wasp.wsrm.feb2005.provider.header.AckRequestedHeader;
import com.ixretia.wasp.wsrm.feb2005.provider.header.Header;
import com.ixretia.wasp.wsrm.feb2005.provider.header.SequenceAcknowledgementHeader;
import com.ixretia.wasp.wsrm.feb2005.provider.header.SequenceHeader;
import com.ixretia.wasp.wsrm.feb2005.sequence.SequenceQueueImpl;

import java.util.Map;

import javax.xml.soap.SOAPException;

import org.garnetor.util.LongSet;
import org.ixretia.logging.Category;
import org.ixretia.wasp.addressing.AddressingHeaders;
import org.ixretia.wasp.addressing.EndpointReference;
import org.ixretia.wasp.rpc.handler.ContextHolder;
import org.ixretia.wasp.transaction.Checker;
import org.ixretia.wasp.transaction.CompletionException;
import org.ixretia.wasp.transaction.LockableResource;
import org.ixretia.wasp.transaction.ResourceOperationException;
import org.ixretia.wasp.transaction.Template;
import org.ixretia.wasp.transaction.Worker;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.wsrm.feb2005.sequence.IInputSequence;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequence;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOutputSequence;
import org.ixretia.wasp.wsrm.sequence.DuplexSequence;
import org.ixretia.wasp.wsrm.sequence.OneWaySequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;

/**
 * Holds only static delivery steps; its one field is the logger.
 */
public class Destination {

    private static final Category log = Category.getCategory(Destination.class.getName());

    /**
     * process ack at destination side. If notice that all messages have arrived,
     * sends TerminateSequence and returns response that was here queued for delivering. Otherwise returns <code>null</code>
     */
    public static Message deliverAck(DestinationMessage wsrmMessage, ContextHolder proto) {

        Invocation invocation = wsrmMessage.getInvocation();
        // When the message has no acknowledgement header this is null, the loop is skipped and the
        // method falls through to return null.
        Header[] headers = wsrmMessage.getHeaders(SequenceAcknowledgementHeader.NAME);

        // Declared outside the try so that the catch block can build an
        // InvalidAcknowledgementFault from the header that was being processed when the exception
        // occurred.
        SequenceAcknowledgementHeader ack = null;
        try {
            // process ACK if any
            if (headers != null) {
                for (int i = 0; i < headers.length; i++) {
                    ack = (SequenceAcknowledgementHeader) headers[i];

                    IOutputSequence sequence = null;
                    try {
                        // The output sequence is looked up by its wire id within the invocation's
                        // processing. A SequenceException finishes the invocation and returns
                        // null, so any later acknowledgement headers in the same message are not
                        // processed.
                        sequence = (IOutputSequence) Module.getOutputRegistry().loadSequenceFromWireId(ack.getWireId(), invocation.getProcessing());
                    } catch (SequenceException se) {
                        log.warn("error while getting sequence from store", se);
                        invocation.finish();

                        return null;
                    }

                    LongSet ranges = new LongSet(ack.getRanges());

                    // The acknowledgement is applied to the output sequence before completeness is
                    // tested, so the test below sees a sequence already updated by this header.
                    Source.ack(sequence, ack, invocation);

                    long sequenceLength = sequence.getLength();
                    // A length of -1 skips the test, so termination waits until the length is
                    // known. For example, length 5 with acknowledged ranges 1-3 and 4-5 covers 1
                    // through 5 and terminates the sequence, while ranges 1-3 and 5 do not.
                    if ((sequenceLength != -1) && ranges.contains(1, sequenceLength)) { //sequence is complete
                        Map contextData = wsrmMessage.getContextHolder().getCallContextData();

                        // Output addressing is derived from the input addressing in the call
                        // context. If nothing is stored under addressing.output, a fallback is
                        // created that targets the service URL for a client invocation, or a null
                        // URL otherwise.
                        AddressingHeadersHelper.createAndSetupControlOMIHfromIMIH(contextData);
                        AddressingHeaders outAddressing = (AddressingHeaders) contextData.get("addressing.output");
                        if (outAddressing == null) {
                            String url = null;
                            if (invocation instanceof ClientInvocation) {
                                url = Current.getServiceClientContext().getServiceClient().getServiceURL();
                            }
                            outAddressing = new AddressingHeaders(new EndpointReference(url));
                            contextData.put("addressing.output", outAddressing);
                        }

                        // replyTo is cleared before TerminateSequence is sent, so the terminate
                        // message carries no reply address.
                        outAddressing.replyTo = null;
                        invocation.sendTerminateSequence(wsrmMessage.getContextHolder(), sequence, wsrmMessage.getPolicy());
                        sequence.setState(OneWaySequence.State.TERMINATED);

                        // The queued response is cleared before it is returned, so it is handed
                        // out only once.
                        if (invocation.anonymousDestinationResponse != null) {
                            // just return message which was somehow queued for deliver to client
                            WSRMMessage response = invocation.anonymousDestinationResponse;
                            invocation.anonymousDestinationResponse = null;
                            invocation.finish();
                            return response;
                        }
                    }
                }
            }
        } catch (Exception e) {
            try {
                // Any exception thrown while acknowledging becomes a fault message. A Fault is
                // sent as it is, and anything else is wrapped into an InvalidAcknowledgementFault
                // built from the last header read.
                Fault fault = e instanceof Fault ?
                        (Fault) e : new InvalidAcknowledgementFault(ack.getWireId(), true, ack.getRanges(),
                                "Exception caught when acknowledging sequence " + e
                        );

                log.warn("fault while receiving ack", fault);
                // proto is the context holder the caller passes in; deliver passes its cloned
                // response context.
                invocation.sendFault(ProviderImpl.messageFactory.createFaultMessage(fault, proto, invocation.getMessageFactory()));

                if (invocation.anonymousDestinationResponse != null) {
                    // just return message which was somehow queued for deliver to client
                    WSRMMessage response = invocation.anonymousDestinationResponse;
                    invocation.anonymousDestinationResponse = null;
                    return response;
                }
            } catch (SOAPException soap) {
                log.warn("Can't create fault message", soap);
            }

            // When the message carried nothing but the acknowledgement, the invocation is marked
            // finished before null is returned.
            if (wsrmMessage.isOnlyAck()) invocation.setInvocationFinished();

            return null;
        }

        // Null tells deliver to go on with the Sequence and AckRequested handling.
        return null;
    }

    /**
     * Delivers messages on destination side.
     *
     * @return message to be processed by service, or <code>null</code>
     */
    public static Message deliver(DestinationMessage wsrmMessage) {
        boolean notOnlyAck = false;
        // Starts true and is cleared when a Sequence or AckRequested header is seen. If it is
        // still true at the end, the message goes back to the service as an ordinary user message.
        boolean notOnlyWSRMButAlsoUserMessage = true;
        Invocation invocation = wsrmMessage.getInvocation();
        // Every fault, acknowledgement and the final readResponse use this clone rather than the
        // incoming holder.
        ContextHolder response = WsrmContextHolder.createClone(wsrmMessage.getContextHolder());

        // first check Ack signalization and process it
        Message ret = deliverAck(wsrmMessage, response);
        // A non-null result is a queued anonymous response and is returned before any Sequence
        // header is looked at.
        if (ret != null) {
            return ret;
        }

        // Records the wire id acknowledged after a successful store, so that an AckRequested
        // header for the same sequence does not trigger a second acknowledgement.
        String ackedSequenceId = null;
        try {
            SequenceHeader sequenceHeader = (SequenceHeader) wsrmMessage.getHeader(SequenceHeader.NAME);
            if (sequenceHeader != null) {
                notOnlyWSRMButAlsoUserMessage = false;

                String destSequenceId = sequenceHeader.getWireId();

                // A SequenceException from this lookup is caught by the outer handler, logged, and
                // processing continues with the AckRequested header.
                final IInputSequence destSequence = Module.getInputRegistry().loadSequenceFromWireId(destSequenceId, invocation.getProcessing());

                // For an unknown sequence a fault is sent and the invocation finishes. A response
                // or fault waiting for an anonymous client is returned in place of null.
                if (destSequence == null) {
                    Fault f = new UnknownSequenceFault(destSequenceId, false,
                            "Message of an unknown sequence id received: " + destSequenceId
                    );

                    log.warn("unknown sequence received ", f);

                    try {
                        invocation.sendFault(
                                ProviderImpl.messageFactory.createFaultMessage(
                                        f, response, invocation.getMessageFactory()
                                )
                        );
                    } catch (SOAPException e) {
                        log.warn("Can't create fault message", e);
                    }

                    if (invocation.anonymousDestinationResponse != null) {
                        // just return message which was somehow queued for deliver to client
                        WSRMMessage responseMessage = invocation.anonymousDestinationResponse;
                        invocation.anonymousDestinationResponse = null;
                        invocation.finish();
                        return responseMessage;
                    }
                    if (invocation.anonymousFault != null) {
                        // a fault queued for an anonymous FaultTo is the answer
                        return invocation.readResponse(response);
                    }
                    invocation.finish();
                    return null;
                }

                // The internal ID, not the wire id, keys the duplex registry and the source
                // message store inside the worker. It is captured as final so the anonymous
                // classes can use it.
                final String destinationSequenceId = destSequence.getID();
                try {
                    // Both the sequence queue resource and the sequence are locked across the
                    // check and the store. The checker rejects a BROKEN or TERMINATED sequence
                    // with SequenceTerminatedFault before anything is stored.
                    Template.invoke(
                            new LockableResource[]{SequenceQueueImpl.getResource(), destSequence},
                            new Checker() {
                                public boolean check() throws Exception {
                                    OneWaySequence.State state = destSequence.getState();
                                    if (state.equals(OneWaySequence.State.BROKEN) || state.equals(OneWaySequence.State.TERMINATED)) {
                                        log.warn("Received message on " + state + " sequence: " + wsrmMessage);
                                        // The invocation is finished before the fault is thrown,
                                        // so the catch below only has to send the fault.
                                        invocation.finish();
                                        throw new SequenceTerminatedFault(destSequence.getWireId(), destSequence.isOutput(),
                                                "The sequence is " + state + ", no messages can be delivered! Sequence: "
                                                + destinationSequenceId);
                                    }
                                    return true;
                                }
                            }, new Worker() {
                                public Object work() throws Exception {
                                    // update the inactivity timeout queue
                                    Module.getInactivityTimeoutQueue().update(
                                            destSequence, -wsrmMessage.getPolicy().inactivityTimeout - System.currentTimeMillis()
                                    );

                                    // The sequence and message number are set on the message
                                    // before it is added, so the store can file it under that
                                    // sequence and number.
                                    wsrmMessage.setSequence(destSequence);
                                    long messageNumber = sequenceHeader.getMessageNumber();
                                    wsrmMessage.setMessageNumber(messageNumber);
                                    boolean added = Module.getDestinationMessageStore().add(wsrmMessage, false);

                                    // When add returns false the message is not stored. For an
                                    // anonymous server invocation on a duplex sequence, the
                                    // source-store message with the same ID and number becomes the
                                    // queued anonymous response. In every false case the
                                    // invocation is marked finished.
                                    if (!added) {
                                        if (invocation instanceof ServerInvocation && invocation.isAnonymous()) {
                                            DuplexSequence seq = Module.getDuplexRegistry().getSequence(destinationSequenceId);
                                            if (seq != null) {

                                                WSRMMessage sMess = (WSRMMessage) Module.getSourceMessageStore().getMessage(destinationSequenceId, messageNumber);

                                                if (sMess != null) {
                                                    invocation.anonymousDestinationResponse = sMess;
                                                }
                                            }
                                        }

                                        invocation.setInvocationFinished();
                                    }

                                    return null;
                                }
                            }, null
                    );

                    // Reached only when Template.invoke returns without throwing, that is, when
                    // the checker passed and the worker completed.
                    ackedSequenceId = destSequenceId;

                    // The acknowledgement is sent even when add returned false, and it lists every
                    // number the store reports for this sequence.
                    sendAck(response, invocation, destSequence);
                } catch (Fault ws) {
                    log.warn("Fault while delivering message", ws);

                    try {
                        invocation.sendFault(ProviderImpl.messageFactory.createFaultMessage(ws, response, invocation.getMessageFactory()));
                    } catch (SOAPException e) {
                        log.warn("Can't create fault message", e);
                    }
                } catch (ThreadDeath td) {
                    // ThreadDeath finishes the invocation and is rethrown; any other Throwable is
                    // only logged.
                    invocation.finish();
                    throw td;
                } catch (Throwable t) {
                    log.warn("Can't enqueue message " + wsrmMessage, t);
                }
            }
        } catch (SequenceException e) {
            log.warn(e);
        }

        // ack requested header
        AckRequestedHeader acknowledgeRequestHeader = (AckRequestedHeader) wsrmMessage.getHeader(AckRequestedHeader.NAME);
        if (acknowledgeRequestHeader != null) {
            notOnlyWSRMButAlsoUserMessage = false;

            // An acknowledgement is sent here only if none was sent above for this wire id. For
            // example, a message with Sequence and AckRequested headers for the same sequence
            // yields one acknowledgement, while headers naming different sequences yield two.
            if (ackedSequenceId == null || !ackedSequenceId.equals(acknowledgeRequestHeader.getWireId())) {
                // we have not sent acknowledgment yet
                try {
                    // Any exception here, including one from the lookup, is logged at debug level
                    // and ignored, so a failed acknowledgement does not stop delivery.
                    IInputSequence sequence = Module.getInputRegistry().getSequenceFromWireId(acknowledgeRequestHeader.getWireId());

                    sendAck(response, invocation, sequence);

                    invocation.setInvocationFinished();
                } catch (Exception e) {
                    log.debug("exception while sending ack", e);
                }
            }
        }

        // finish
        if (wsrmMessage.isOnlyAck() && !notOnlyAck) {
            // A message that carried only acknowledgements ends here with null.
            invocation.finish();
            return null;
        } else if (notOnlyWSRMButAlsoUserMessage && !notOnlyAck) {
            // Reached when neither a Sequence nor an AckRequested header was present: the message
            // itself is handed to the service, flagged as not a WSRM message.
            wsrmMessage.isNotWsrmMessage = true;
            invocation.finish(); // because here only WSRM stuff were processed
            return wsrmMessage;
        }

        // In every remaining case the result is whatever the invocation's readResponse yields for
        // the cloned context, which may be null.
        Message message = null;

        // read the response message
        message = invocation.readResponse(response);

        return message;
    }

    public static final void delivered(IOneWaySequence sequence, long messageNumber) throws ResourceOperationException, SequenceException {
        try {
            // Removes the message stored under this sequence and message number.
            Module.getDestinationMessageStore().delete(sequence, messageNumber);
        } catch (CompletionException e) {
            // CompletionException is rewrapped so callers deal with a single
            // ResourceOperationException type besides SequenceException.
            throw new ResourceOperationException(e);
        }
    }

    private static final void sendAck(ContextHolder contextHolder, Invocation invocation, IInputSequence destSequence) throws Exception {
        // The header pairs the sequence's wire id with the full set of received numbers from the
        // destination store, not just the current message's number.
        SequenceAcknowledgementHeader ack = new SequenceAcknowledgementHeader(destSequence.getWireId(), Module.getDestinationMessageStore().getReceivedMessageNumbers(destSequence));
        invocation.sendAck(ack, contextHolder, destSequence);
    }
}
