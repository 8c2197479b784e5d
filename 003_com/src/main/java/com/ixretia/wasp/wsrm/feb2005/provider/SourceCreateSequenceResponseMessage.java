/*
 * Builds an outgoing CreateSequenceResponse for a sequence. The Identifier is the sequence's wire
 * id. Expires is added when given, and an Accept element with AcksTo/Address is added when an
 * AcksTo reference is given. Externalization writes only acksTo and expires after the superclass
 * state, in the order readExternal reads them back.
 */
package com.ixretia.wasp.wsrm.feb2005.provider;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.garnetor.wasp.serialization.xsdbuiltin.Duration;
import org.ixretia.logging.Category;
import org.ixretia.wasp.addressing.EndpointReference;
import org.ixretia.wasp.rpc.handler.ContextHolder;
import org.ixretia.wasp.soap.WaspSOAPMessage;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequence;

public class SourceCreateSequenceResponseMessage extends SourceMessage {
	
	private final static Category log = Category.getCategory(SourceCreateSequenceResponseMessage.class.getName());
	
	private String identifier;
	private Duration expires;
	private EndpointReference acksTo;
		
	public SourceCreateSequenceResponseMessage(
					ContextHolder   contextHolder,
					Policy 			policy,
					Invocation  	invocation, 
					IOneWaySequence sequence,
					String			correlationId,
					EndpointReference acksTo,
					Duration 		expires) 
				throws SOAPException {
		super(
			(WaspSOAPMessage) invocation.getMessageFactory().createMessage(),
			contextHolder,		
			policy,
			invocation,
			sequence,
			correlationId
		);
		// The sequence must be non-null; its current wire id is both stored and written as the
		// Identifier.
		identifier = sequence.getWireId();
		this.acksTo = acksTo;
		this.expires = expires;
		// add SOAPAction
		soapMessage.setSOAPAction("http://schemas.xmlsoap.org/ws/2005/02/rm/CreateSequenceResponse");								
		// <wsrm:CreateSequenceResponse>
		SOAPElement createSequenceResponseElement = soapMessage.getSOAPPart().getEnvelope().getBody().addBodyElement(Constants.createSequenceResponseName);;								
		// <wsrm:Identifier>
		createSequenceResponseElement.addChildElement(Constants.identifierName).addTextNode(identifier);
		// <wsrm:Expires> - optional
		if (this.expires != null) {
			createSequenceResponseElement.addChildElement(Constants.expiresName).addTextNode(expires.toString());
		}
		// <wsrm:Accept> - optional
		if (acksTo != null) { 
			createSequenceResponseElement
				.addChildElement(Constants.acceptName)
				.addChildElement(Constants.acksToName)
				.addChildElement(Constants.addressName)
				.addTextNode(acksTo.getAddress());
		}								
	}

	/**
	 * Fields stay null until readExternal sets acksTo and expires.
	 */
	public SourceCreateSequenceResponseMessage() {}

	// may return null
	public EndpointReference getAcksTo() { return acksTo; }
	public Duration getExpires() { return expires; }
	public String getIdentifier() { return identifier; }
	
	/**
	 * The order acksTo, then expires, must match readExternal.
	 */
	public void writeExternal(ObjectOutput out) throws java.io.IOException {
		super.writeExternal(out);
		out.writeObject(acksTo);
		out.writeObject(expires);
	}

	public void readExternal(ObjectInput in) throws java.io.IOException, ClassNotFoundException {
		super.readExternal(in);
		acksTo = (EndpointReference) in.readObject();
		expires = (Duration) in.readObject();
	}

	public String toString() {
		return new StringBuffer(32)
		.append("SourceCreateSequenceResponseMessage[").append(sequenceId)
		.append(" - ").append(messageNumber)
		.append(']').toString();
	}

}
