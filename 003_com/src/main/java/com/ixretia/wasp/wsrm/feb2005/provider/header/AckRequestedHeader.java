package com.ixretia.wasp.wsrm.feb2005.provider.header;

import com.ixretia.wasp.soap.util.SAAJUtils;
import com.ixretia.wasp.wsrm.feb2005.provider.Constants;
import com.ixretia.wasp.wsrm.feb2005.provider.WSRMSerializationException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;

/**
 * The AckRequested header.
 */
public class AckRequestedHeader extends Header
{
	static final long serialVersionUID = 5851653975028907609l;
	private String wireId;
	public static final QName NAME = new QName("http://schemas.xmlsoap.org/ws/2005/02/rm", "AckRequested");


	/**
	 * Externalizable needs a public no-argument constructor; readExternal then fills wireId.
	 */
	public AckRequestedHeader() {
	}


	/**
	 * Constructs the AckRequestedHeader.
	 *
	 * @param envelope The enclosing SOAPEnvelope.
	 * @param element  Source header element.
	 * @throws WSRMSerializationException If message is not valid. If there is no
	 *                                   Identifier element in acknowledged message or if the value of this Identifier
	 *                                   element is not specified.
	 * @throws SOAPException             If the source element cannot be read or detached.
	 */
	public AckRequestedHeader(SOAPEnvelope envelope, SOAPElement element) throws WSRMSerializationException, SOAPException
	{
		SOAPElement identifier = SAAJUtils.getChildElement(element, Constants.identifierName);
		if (identifier == null || identifier.getValue() == null)
			throw new WSRMSerializationException("AckRequested does not contain Identifier or it has no value", null);
		wireId = identifier.getValue();
		// The header is removed from the envelope only after the Identifier has been read, so a
		// rejected header stays in place.
		element.detachNode();
	}


	public AckRequestedHeader(String wireId) {
		this.wireId = wireId;
	}


	public QName getName() {
		return NAME;
	}


	/**
	 * The Identifier text comes from the wireId argument, not from this object's field.
	 */
	public void serialize(SOAPHeader headers, String wireId) throws SOAPException {
		SOAPEnvelope envelope = (SOAPEnvelope) headers.getParentElement();
		envelope.addNamespaceDeclaration("wsrm", "http://schemas.xmlsoap.org/ws/2005/02/rm");
		SOAPHeaderElement ackRequestedHeaderElement = (SOAPHeaderElement) headers.addChildElement(Constants.ackRequestedName);
		// Under SOAP rules, a receiver that cannot process this header must fault rather than
		// ignore it.
		ackRequestedHeaderElement.setMustUnderstand(true);
		SOAPElement ackRequestedIdentifierElement = ackRequestedHeaderElement.addChildElement(Constants.identifierName);
		ackRequestedIdentifierElement.addTextNode(wireId);
	}


	public final String getWireId() {
		return wireId;
	}


	public final String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("AckRequested [");
		sb.append("identifier: ");
		sb.append(wireId);
		sb.append("]");

		return sb.toString();
	}


	/**
	 * Reads fields in the same order writeExternal writes them.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		wireId = (String) in.readObject();
	}


	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(wireId);
	}
}
