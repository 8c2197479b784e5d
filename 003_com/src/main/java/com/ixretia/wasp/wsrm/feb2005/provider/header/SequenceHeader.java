package com.ixretia.wasp.wsrm.feb2005.provider.header;

import com.ixretia.wasp.soap.util.SAAJUtils;
import com.ixretia.wasp.wsrm.feb2005.provider.Constants;
import com.ixretia.wasp.wsrm.feb2005.provider.WSRMSerializationException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;

import org.garnetor.wasp.serialization.xsdbuiltin.DateTime;
import org.garnetor.wasp.serialization.xsdbuiltin.DateTimeException;

/**
 * The Sequence header.
 */
public class SequenceHeader extends Header
{
	static final long serialVersionUID = -3619797480538575977l;
	private String wireId;
	private long messageNumber;
	private boolean lastMessage;
	private Date expires;
	public static final QName NAME = new QName("http://schemas.xmlsoap.org/ws/2005/02/rm", "Sequence");


	public SequenceHeader() {
	}


	/**
	 * Constructs the SequenceHeader.
	 *
	 * @param envelope The enclosing SOAPEnvelope.
	 * @param element  Source header element.
	 * @throws WSRMSerializationException If message is not valid. If there is no
	 *                                   Identifier or MessageNumber element in the Sequence element or if the value
	 *                                   of these elements are not specified, or if the value of the MessageNumber
	 *                                   element is not a valid long, or if the value of Expires element
	 *                                   has not dateTime type.
	 * @throws SOAPException             If the source element cannot be read or detached.
	 */
	public SequenceHeader(SOAPEnvelope envelope, SOAPElement element)
		throws WSRMSerializationException, SOAPException
	{
		SOAPElement identifier = SAAJUtils.getChildElement(element, Constants.identifierName);
		if (identifier == null || identifier.getValue() == null)
			throw new WSRMSerializationException("Sequence does not contain Identifier or it has no value", null);

		SOAPElement messageNumber = SAAJUtils.getChildElement(element, Constants.messageNumberName);
		if (messageNumber == null || messageNumber.getValue() == null)
			throw new WSRMSerializationException("Sequence " + identifier.getValue() + " does not contain MessageNumber or it has no value", identifier.getValue());

		try
		{
			// No range check: zero, negative or any other value Long.parseLong accepts is kept.
			this.messageNumber = Long.parseLong(messageNumber.getValue());
		}
		catch (NumberFormatException e)
		{
			throw new WSRMSerializationException("Sequence " + identifier.getValue() + " has not correct format of" +
				" MessageNumber element value: " + messageNumber.getValue(), e, identifier.getValue());
		}

		// Only the presence of LastMessage matters; its content is ignored.
		lastMessage = (SAAJUtils.getChildElement(element, Constants.lastMessageName) != null);

		SOAPElement expires = SAAJUtils.getChildElement(element, Constants.expiresName);
		// A missing Expires element, or one without text, leaves expires null. Text that is not a
		// valid xsd:dateTime is rejected.
		if (expires != null && expires.getValue() != null)
		{
			try
			{
				this.expires = new DateTime(expires.getValue()).toJavaUtilDate();
			}
			catch (DateTimeException e)
			{
				throw new WSRMSerializationException("Sequence " + identifier.getValue() + " has not correct format of" +
					" Expires element value: " + expires.getValue(), e, identifier.getValue());
			}
		}
		else
			this.expires = null;

		// The element is detached only after every field parsed, so a failure leaves it in the
		// envelope.
		wireId = identifier.getValue();
		element.detachNode();
	}


	/**
	 * Constructs the SequenceHeader.
	 *
	 * @param wireId        Logical Wire Id of original message.
	 * @param messageNumber Number of the message within defined sequence.
	 * @param lastMessage   Flag indicating if this is the last message in the
	 *                      sequence.
	 * @param expires       time after which this message is no longer valid.
	 */
	public SequenceHeader(String wireId, long messageNumber, boolean lastMessage, Date expires) {
		this.wireId = wireId;
		this.messageNumber = messageNumber;
		this.lastMessage = lastMessage;
		this.expires = expires;
	}


	public QName getName() {
		return NAME;
	}


	/**
	 * The Identifier text comes from the wireId argument, not from the stored field.
	 */
	public void serialize(SOAPHeader headers, String wireId) throws SOAPException {
		SOAPEnvelope envelope = (SOAPEnvelope) headers.getParentElement();
		envelope.addNamespaceDeclaration("wsrm", "http://schemas.xmlsoap.org/ws/2005/02/rm");
		SOAPHeaderElement sequenceHeaderElement = (SOAPHeaderElement) headers.addChildElement(Constants.sequenceName);
		sequenceHeaderElement.setMustUnderstand(true);
		SOAPElement identifierElement = sequenceHeaderElement.addChildElement(Constants.identifierName);
		identifierElement.addTextNode(wireId);
		SOAPElement messageNumberElement = sequenceHeaderElement.addChildElement(Constants.messageNumberName);
		messageNumberElement.addTextNode(new Long(messageNumber).toString());
		// LastMessage is written as an empty element, because the parsing constructor checks only
		// its presence.
		if (lastMessage)
			sequenceHeaderElement.addChildElement(Constants.lastMessageName);
		if (expires != null)
		{
			SOAPElement expiresElement = sequenceHeaderElement.addChildElement(Constants.expiresName);
			// Written through DateTime so the parsing constructor can read it back with the same
			// type.
			expiresElement.addTextNode(new DateTime(expires).toString());
		}
	}


	public final String getWireId() {
		return wireId;
	}


	public final long getMessageNumber() {
		return messageNumber;
	}


	public final boolean isLastMessage() {
		return lastMessage;
	}


	public void setLastMessage(boolean lastMessage) {
		this.lastMessage = lastMessage;
	}


	public final Date getExpires() {
		return expires;
	}


	public final String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("Sequence [");
		sb.append("identifier: ");
		sb.append(wireId);
		sb.append(", ");
		sb.append("msgNumber: ");
		sb.append(messageNumber);
		sb.append(", ");
		sb.append("lastMessage: ");
		sb.append(lastMessage);
		sb.append(", ");
		sb.append("expires: ");
		sb.append(expires);
		sb.append("]");

		return sb.toString();
	}


	/**
	 * Field order must match writeExternal. Expires may be null and round-trips as null.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		wireId = (String) in.readObject();
		messageNumber = in.readLong();
		lastMessage = in.readBoolean();
		expires = (Date) in.readObject();
	}


	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(wireId);
		out.writeLong(messageNumber);
		out.writeBoolean(lastMessage);
		out.writeObject(expires);
	}
}
