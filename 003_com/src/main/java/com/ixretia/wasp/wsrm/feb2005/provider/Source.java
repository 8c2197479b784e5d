/*
 * Sends messages on an output sequence and applies acknowledgements to it. send first runs the
 * CreateSequence handshake if the sequence is new. Then, holding the sequence queue resource and
 * the sequence, it numbers the message, marks it last when the number reaches the sequence length,
 * adds the Sequence header and stores the message. Only after that does it wait for the response
 * through the invocation. ack, holding the sequence, deletes acknowledged messages from the source
 * store and correlates the responses of the one-way ones. Both pass Template.invoke a checker that
 * rejects expired sequences and a worker that makes the change.
 */
package com.ixretia.wasp.wsrm.feb2005.provider;

import com.garnetor.util.UUID;
import com.ixretia.wasp.addressing.AddressingHeadersHelper;
import com.ixretia.wasp.wsrm.feb2005.Module;
import com.ixretia.wasp.wsrm.feb2005.provider.fault.InvalidAcknowledgementFault;
import com.ixretia.wasp.wsrm.feb2005.provider.fault.LastMessageNumberExceededFault;
import com.ixretia.wasp.wsrm.feb2005.provider.fault.SequenceTerminatedFault;
import com.ixretia.wasp.wsrm.feb2005.provider.fault.UnknownSequenceFault;
import com.ixretia.wasp.wsrm.feb2005.provider.header.SequenceAcknowledgementHeader;
import com.ixretia.wasp.wsrm.feb2005.provider.header.SequenceHeader;
import com.ixretia.wasp.wsrm.feb2005.sequence.HandshakeCorrelator;
import com.ixretia.wasp.wsrm.feb2005.sequence.SequenceQueueImpl;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;

import javax.xml.soap.SOAPException;

import org.ixretia.logging.Category;
import org.ixretia.wasp.addressing.AddressingHeaders;
import org.ixretia.wasp.addressing.EndpointReference;
import org.ixretia.wasp.policy.PolicyException;
import org.ixretia.wasp.rpc.handler.ContextHolder;
import org.ixretia.wasp.transaction.Checker;
import org.ixretia.wasp.transaction.CompletionException;
import org.ixretia.wasp.transaction.LockableResource;
import org.ixretia.wasp.transaction.ResourceOperationException;
import org.ixretia.wasp.transaction.Template;
import org.ixretia.wasp.transaction.Worker;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.LookupException;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.wsrm.feb2005.sequence.IDuplexSequence;
import org.ixretia.wasp.wsrm.feb2005.sequence.IInputSequence;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOutputSequence;
import org.ixretia.wasp.wsrm.sequence.OneWaySequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;

public class Source {
	private static final Category log = Category.getCategory(Source.class.getName());

	/**
	 * Any failure during the handshake, numbering or storing is logged and rethrown as a
	 * RemoteException, using "Message can't be sent" when the cause has no text; ThreadDeath
	 * passes through unchanged. The response is received outside the try, so exceptions from
	 * receive are not wrapped or logged here.
	 */
	static final Message send(
		final SourceMessage message,
		final IOutputSequence sequence)
		throws RemoteException {
		try {
			//Check and send CS message if needed.
			boolean CSwasSent = _sendCSMessage(message, sequence);
			//Write the message
			Template.invoke(
				new LockableResource[] { SequenceQueueImpl.getResource(), sequence },
				new Checker() {
					public boolean check() throws RemoteException {
						if (sequence.isExpired()) {
							throw new RemoteException(
								"Calls on expired sequence (" + sequence.getID() + ") are not allowed");
						}
						return true;
					}
				},
				new Worker() {
					public Object work() throws Exception {
						// The value passed is the negated deadline, -(inactivityTimeout + now);
						// for example, a timeout of 60000 at time 1000000 gives -1060000.
						Module.getInactivityTimeoutQueue().update(sequence, -message.getPolicy().inactivityTimeout - System.currentTimeMillis());
						// The number is the current length plus one, for example 4 gives 5. The
						// length is stored back before numbering, so the next message gets 6.
						long len = sequence.getCurrentLength();
						sequence.setCurrentLength(++len);
						message.setMessageNumber(len);
						// A message is last only when its number equals the configured length; for
						// example, a length of 5 makes message 5 last.
						boolean last = (sequence.getLength() == len);
						message.setLast(last);
						//add the <wseq:Sequence> header					
						message.addHeader(
							new SequenceHeader(
									sequence.getWireId(),
									message.getMessageNumber(), 
									message.isLast(),
									sequence.getExpires())); 
						// CSwasSent tells the store that a CreateSequence went out without a
						// synchronous response.
						Module.getSourceMessageStore().add(message, CSwasSent);
						return null;
					}
				},
				null);
		} catch (ThreadDeath e) {
			throw e;
		} catch (Throwable t) {
			String detailMessage = t.getMessage();
			if (detailMessage == null || detailMessage.length() == 0) {
				detailMessage = "Message can't be sent";
			}
			log.error(detailMessage, t);
			throw new RemoteException(detailMessage, t);
		}
		// Waits for the response only after the locked section has ended.
		Message response = message.getInvocation().receive(message.getContextHolder());
		return response;
	}

	/*
	 * Sends a CreateSequence message if the sequence is new.
	 * The true return value indicates, that CS was sent and no synchronous response was received.
	 * Exceptions should be handled in the caller method.
	 */
	private static boolean _sendCSMessage(final SourceMessage sourceMessage, final IOutputSequence sequence)
		throws SequenceException, SOAPException, CompletionException, ResourceOperationException, LastMessageNumberExceededFault, PolicyException, LookupException {
		// Returns true only when a CreateSequence message was sent and the call returned no
		// response. In every other case it returns false, including when Current reports
		// processing type 2, where no handshake is tried.
		ClientInvocation invocation;
		if (Current.getProcessingType() == 2) {
			return false;
		}
		// Only a NEW sequence starts a handshake; any other state falls through to return false.
		if (sequence.getState() == OneWaySequence.State.NEW) {
			//clone the context holder
			ContextHolder contextHolder = WsrmContextHolder.createClone(sourceMessage.getContextHolder());
			Map callContextData = contextHolder.getCallContextData();
			AddressingHeaders inOutMIH = (AddressingHeaders) callContextData.get("addressing.output");
			if (inOutMIH == null) {
				// With no output addressing headers, the target is the service URL of the
				// ServiceClient behind the invocation.
				EndpointReference to = new EndpointReference(((ServiceClient) sourceMessage.getInvocation().getProcessing()).getServiceURL());
				inOutMIH = new AddressingHeaders(to);
			} else {
				inOutMIH = (AddressingHeaders) inOutMIH.clone();
			}
			//generate a new message id
			inOutMIH.messageID = AddressingHeaders.generateUniqueMessageID();
			//if client does not set the reply to address field, it is set to anonymous
			if (inOutMIH.replyTo == null) {
					if(inOutMIH.from == null || inOutMIH.from.isAnonymous()) {
						inOutMIH.replyTo = new EndpointReference();						
					} else {
						inOutMIH.replyTo = (EndpointReference) inOutMIH.from.clone();											
					}
			}
			callContextData.put("addressing.output", inOutMIH);
			
			// The freshly generated message ID doubles as the handshake correlation id.
			String correlationId = inOutMIH.messageID;
			EndpointReference acksTo = 
				(inOutMIH == null) ? null : AddressingHeadersHelper.getReplyAddress(inOutMIH);
			// The CreateSequence constructor rejects a null AcksTo, so an empty EndpointReference
			// is used as the fallback.
			if (acksTo == null) {
				acksTo = new EndpointReference();
			}
			IDuplexSequence duplexSequence = (IDuplexSequence) 
					Module.getDuplexRegistry().getSequence(sequence.getID());
			String offeredId;
			// For a duplex sequence, an id of the form "res:" plus a UUID is offered for the input
			// half. Its wire id is set before the offer is sent.
			if (duplexSequence != null) {
				offeredId = "res:" + UUID.uuidgen();
				IInputSequence inputSequence = (IInputSequence) duplexSequence.getInputSequence();
				inputSequence.setWireId(offeredId);
			} else {
				offeredId = null;
			}
			invocation = ClientInvocation.createClone((ClientInvocation) sourceMessage.getInvocation());
			// create a CS message.
			SourceCreateSequenceMessage createSequenceMessage =
				new SourceCreateSequenceMessage(
						contextHolder,
						sourceMessage.getPolicy(),
						invocation,
						sequence,
						correlationId,
						acksTo,
						null,//expires is not used
						offeredId,
						null);//offeredExpires is not used
			// The handshake message takes number 0, which lies outside the numbering in send,
			// where numbers come from the current length plus one.
			createSequenceMessage.setMessageNumber(0);
			//mark the sequence as being in handshake
			if (duplexSequence != null) {
				duplexSequence.setState(OneWaySequence.State.HANDSHAKE);
			} else {
				sequence.setState(OneWaySequence.State.HANDSHAKE);
			}

			// remember which sequence the handshake belongs to
			HandshakeCorrelator.putSequence(correlationId, sequence);
			// store the CS message
			Module.getSourceMessageStore().add(createSequenceMessage, false);
			// A non-null result is a synchronous answer and is delivered at once. A null result
			// means the answer arrives later, and true is returned.
			WSRMMessage response = invocation.receive(contextHolder);
			if (response != null) { // try sync delivery
				if (response instanceof FaultMessage) {
					invocation.deliverFault((FaultMessage) response);
				} else if (response instanceof DestinationCreateSequenceResponseMessage) {
					invocation.deliverCSRMessage((DestinationCreateSequenceResponseMessage) response);
				} else {
						// An unexpected reply is logged and treated as if no handshake were
						// pending.
						log.error("Unexpected message: " + response);
						return false;
				}
				// Releases the response's SOAP message once it has been delivered.
				response.soapMessage.release();		
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null sequence raises UnknownSequenceFault, and an expired one raises
	 * SequenceTerminatedFault from the checker. InvalidAcknowledgementFault is rethrown, and any
	 * other Throwable except ThreadDeath is only logged as a warning.
	 */
	public static void ack(
		final IOutputSequence sequence,
		final SequenceAcknowledgementHeader ack,
		final Invocation invocation
		)
		throws InvalidAcknowledgementFault, UnknownSequenceFault, SequenceTerminatedFault {
		String wireId = ack.getWireId();
		if (sequence == null) {
			throw new UnknownSequenceFault(
				wireId,
				true,
				"A message acknowledgement of an unknown sequence has been received! Sequence wire ID: " + wireId);
		}
		try {
			Template.invoke(
				sequence,
				new Checker() {
					public boolean check() throws Exception {
						//check that sequence has not been terminated
						if (sequence.isExpired()) {
							throw new SequenceTerminatedFault(
								sequence.getWireId(),
								sequence.isOutput(),
								"The sequence has expired, messages cannot be acknowledged! Sequence: " + sequence.getID());
						}
						return true;
					}
				},
				new Worker() {
					public Object work() throws Exception {
						//delete acked messages from the store
						Iterator i = Module.getSourceMessageStore().delete(sequence, ack.getRanges());
						//correlate response
						while (i.hasNext()) {
							SourceMessage.SourceMessageMetadata metadata = (SourceMessage.SourceMessageMetadata) i.next();	
							// Only messages flagged one-way have a response correlated, keyed by
							// their stored correlation id.
							if (metadata.isOneWay()) {
								String correlationId = metadata.getId();
								invocation.correlateResponse(sequence, correlationId);
							}
						}
						return null;
					}
				},
				null);
		} catch (InvalidAcknowledgementFault e) {
			throw e;
		} catch (SequenceTerminatedFault e) {
			throw e;
		} catch (ThreadDeath e) {
			throw e;
		} catch (Throwable e) {
			log.warn("Should not happen!!", e);
		}
	}

}
