/*
 * A message on the sending side of a reliable sequence. It holds the sequence, its id, the message
 * number and metadata with a correlation id and a one-way flag. syndicate produces the copy to
 * transmit by cloning the stored SOAP message and serializing every added header into the clone's
 * SOAP header. handle sends through the invocation and puts the message back into the source store
 * for resending when required. Externalization adds the metadata after the superclass state.
 */
package com.ixretia.wasp.wsrm.feb2005.provider;

import com.ixretia.wasp.wsrm.feb2005.Module;
import com.ixretia.wasp.wsrm.feb2005.provider.header.Header;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.ixretia.logging.Category;
import org.ixretia.wasp.rpc.handler.ContextHolder;
import org.ixretia.wasp.soap.WaspInternalSOAPMessage;
import org.ixretia.wasp.soap.WaspSOAPMessage;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;

public class SourceMessage extends WSRMMessage {
	static final long serialVersionUID = -7535159505306575942L;

	/**
	 * When set, syndicate returns a clone of this instead of rebuilding. addHeader resets it so
	 * that a new header is never hidden.
	 */
	private SOAPMessage cachedMessage;
	private SourceMessageMetadata metadata;
	private final static Category log = Category.getCategory(SourceMessage.class.getName());


	/**
	 * Required for externalization.
	 */
	public SourceMessage() {
	}

	/**
	 * sequenceId is null when sequence is null. The metadata starts with oneWay false until
	 * setOneWay is called.
	 */
	public SourceMessage(
		WaspSOAPMessage soapMessage,
		ContextHolder   contextHolder,
		Policy 			policy,		
		Invocation  	invocation, 
		IOneWaySequence sequence,
		String 			correlationId
		) throws SOAPException {
		super(soapMessage, contextHolder, policy, invocation);
		this.sequence = sequence;
		sequenceId = (sequence == null ? null : sequence.getID());
		this.metadata = new SourceMessageMetadata(correlationId);
	}

	public void setOneWay(boolean oneWay) {
		metadata.setOneWay(oneWay);
	}
	
	public void setMessageNumber(long messageNumber) {
		this.messageNumber = messageNumber;
	}

	/**
	 * Each lock (this, soapMessage, headers) is held separately, never nested, while the stored
	 * message and headers are read. The returned clone is new each call, so serializing headers
	 * into it leaves soapMessage unchanged.
	 */
	public WaspSOAPMessage syndicate() throws SOAPException {		
		WaspSOAPMessage clone = null;
		synchronized (this) {
			if (cachedMessage != null) {	
				clone = (WaspSOAPMessage)((WaspInternalSOAPMessage)cachedMessage).clone();
				return clone;
			}
		}
		synchronized (soapMessage) {
			clone = (WaspSOAPMessage) soapMessage.clone();
		}
		
		SOAPHeader header = clone.getSOAPPart().getEnvelope().getHeader();
		// An envelope without a Header element gets one, so the headers always have a target.
		if (header == null) header = clone.getSOAPPart().getEnvelope().addHeader();
				
		synchronized (headers) {
			for (Iterator i = headers.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry)i.next();
				Set hs = (Set)entry.getValue();
				for (Iterator j = hs.iterator(); j.hasNext();) {
					Header h = (Header) j.next();
					String wireId = h.getWireId();
					// A header without its own wire id is written with the wire id of this
					// message's sequence.
					if (wireId == null) {
						wireId = getSequence().getWireId();
					}				
					h.serialize(header, wireId);
				}
			}			
		}
		return clone;
	}

	/**
	 * When sequence is null it is looked up in the output registry by sequenceId. A failed lookup
	 * is logged and null is returned, so callers must allow for null.
	 */
	public synchronized IOneWaySequence getSequence() {
		if (sequence == null) {
			try {
				sequence = (IOneWaySequence) 
					Module.getOutputRegistry().getSequence(sequenceId);
			} catch (SequenceException e) {
				log.error("Exception while getting the input sequence " 
						+ sequenceId 
						+ " from the registry", e);
			}
		}
		return sequence;
	}

	public void addHeader(Header header) {
		synchronized (this) {
			cachedMessage = null;						
		}
		super.addHeader(header);
	}

	public Externalizable getMetadata() {
		return metadata;
	}
	
	/**
	 * Metadata follows the superclass state, as readExternal expects.
	 */
	public void writeExternal(ObjectOutput out) throws java.io.IOException {
		super.writeExternal(out);
		out.writeObject(metadata);
	}

	public String toString() {
		return new StringBuffer(32)
		.append("SourceMessage[").append(sequenceId)
		.append(" - ").append(messageNumber)
		.append(']').toString();
	}

	public void readExternal(ObjectInput in) throws java.io.IOException, ClassNotFoundException {
		super.readExternal(in);
		metadata = (SourceMessageMetadata)in.readObject();
	}

	/**
	 * Metadata stored with a message on the Source side.
	 */
	protected final static class SourceMessageMetadata implements Externalizable {
		static final long serialVersionUID = 2049336622155843369L;
		
		private String id;
		private boolean oneWay;
		
		public SourceMessageMetadata() {}
		
		public SourceMessageMetadata(String id) {	
			this.id = id;
		}

		public SourceMessageMetadata(String id, boolean oneWay) {
			this.id = id;
			this.oneWay = oneWay;
		}
		
		public String getId() { return id; }		
		public boolean isOneWay() { return oneWay; }

		public void setOneWay(boolean oneWay) {
			this.oneWay = oneWay;
		}
	
		public void readExternal(ObjectInput in) throws java.io.IOException, ClassNotFoundException {
			id = (String)in.readObject();
			oneWay = in.readBoolean(); 
		}
	
		public void writeExternal(ObjectOutput out) throws java.io.IOException {
			out.writeObject(id);
			out.writeBoolean(oneWay);
		}    	            								

	}

	/**
	 * After sending, client-invocation messages, and messages whose invocation is not anonymous,
	 * are rescheduled in the source store; the rest are not.
	 */
	public void handle() throws Exception {
		Invocation invocation = getInvocation();					
		invocation.send(this);
		// client messages and messages of non-anonymous invocations stay scheduled for resending
		if (invocation instanceof ClientInvocation || !invocation.isAnonymous()) {
			Module.getSourceMessageStore().reschedule(this);
		}							
	}

}
