/*
 * Builds an outgoing CreateSequence request. The constructor creates a new SOAP message from the
 * invocation's factory, sets the CreateSequence SOAPAction and writes a CreateSequence body. The
 * body holds the AcksTo address, an optional Expires and an optional Offer with the offered
 * identifier and its expiry. The four values are also kept in fields, which externalization writes
 * after the superclass state and reads back in the same order.
 */
package com.ixretia.wasp.wsrm.feb2005.provider;

import com.ixretia.wsaddressing.WSAddressingHandler;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.garnetor.wasp.serialization.xsdbuiltin.Duration;
import org.ixretia.logging.Category;
import org.ixretia.wasp.addressing.EndpointReference;
import org.ixretia.wasp.policy.PolicyException;
import org.ixretia.wasp.rpc.handler.ContextHolder;
import org.ixretia.wasp.soap.WaspSOAPMessage;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequence;

public class SourceCreateSequenceMessage extends SourceMessage {
	
	private final static Category log = Category.getCategory(SourceCreateSequenceMessage.class.getName());
	
	private EndpointReference acksTo;
	private Duration expires;
	private String offeredId;
	private Duration offeredExpires;
		
	public SourceCreateSequenceMessage(
					ContextHolder             contextHolder, 
					Policy                    policy, 
					Invocation                invocation, 
					IOneWaySequence           sequence,
					String                    correlationId,
					EndpointReference         acksTo, 
					Duration                  expires,
					String                    offeredId, 
					Duration                  offeredExpires) 
		throws SOAPException, PolicyException {
			
		super(
			(WaspSOAPMessage)invocation.getMessageFactory().createMessage(),
			contextHolder,
			policy,
			invocation,
			sequence,
			correlationId
		);
		// prepare <CreateSequence> element
		
		// <AcksTo> check and store the value for future use
		if (acksTo == null) {
			// A null AcksTo is rejected before any body element is added.
			throw new IllegalArgumentException("<AcksTo> cannot be null in <CreateSequence>");
		}
		this.acksTo = acksTo;
		// <Expires>
		this.expires = expires;
		// <Offer :Identifier>
		this.offeredId = offeredId;
		// <Offer :Expires>
		this.offeredExpires = offeredExpires;
		// add SOAPAction
		soapMessage.setSOAPAction("http://schemas.xmlsoap.org/ws/2005/02/rm/CreateSequence");
		// add <wsrm:CreateSequence>
		SOAPElement createSequenceElement =  soapMessage.getSOAPPart().getEnvelope().getBody().addBodyElement(Constants.createSequenceName);
		// <wsrm:AcksTo>
		String address = acksTo.getAddress();
		String addressingUri = EndpointReference.computeAddressingURI();
		// The text written is the result of deNormalizeAnonymousAddress for the URI from
		// computeAddressingURI, not the raw address of the EndpointReference.
		address = WSAddressingHandler.deNormalizeAnonymousAddress(addressingUri, address);
		createSequenceElement.addChildElement(Constants.acksToName).addChildElement(Constants.addressName).addTextNode(address);
		// <wsrm:Expires> - optional on the client side
		if (expires != null) {
			createSequenceElement.addChildElement(Constants.expiresName).addTextNode(expires.toString());
		}
		//if offered Id the <wsrm:Offer> element appears
		if (offeredId != null) {
			SOAPElement offerElement = createSequenceElement.addChildElement(Constants.offerName);
			// <wsrm:Identifier>
			offerElement.addChildElement(Constants.identifierName).addTextNode(offeredId); 
			// <wsrm:Expires> - optional
			if (offeredExpires != null) {
				offerElement.addChildElement(Constants.expiresName).addTextNode(offeredExpires.toString());
			}
		}
	}
	
	/**
	 * Fields stay null until readExternal fills them.
	 */
	public SourceCreateSequenceMessage() {}
	
	// may return null
	public EndpointReference getAcksTo() { return acksTo; }
	// may return null
	public Duration getExpires() { return expires; }
	// may return null
	public String getOfferedId() { return offeredId; }
	// may return null
	public Duration getOfferedExpires() { return offeredExpires; }
	

	/**
	 * The write order acksTo, expires, offeredId, offeredExpires must match readExternal.
	 */
	public void writeExternal(ObjectOutput out) throws java.io.IOException {
		super.writeExternal(out);
		out.writeObject(acksTo);
		out.writeObject(expires);
		out.writeObject(offeredId);
		out.writeObject(offeredExpires);
	}

	public void readExternal(ObjectInput in) throws java.io.IOException, ClassNotFoundException {
		super.readExternal(in);
		acksTo = (EndpointReference)in.readObject();
		expires = (Duration)in.readObject();
		offeredId = (String)in.readObject();
		offeredExpires = (Duration)in.readObject();
	}

	public String toString() {
		return new StringBuffer(32)
		.append("SourceCreateSequenceMessage[").append(sequenceId)
		.append(" - ").append(messageNumber)
		.append(']').toString();
	}

}
