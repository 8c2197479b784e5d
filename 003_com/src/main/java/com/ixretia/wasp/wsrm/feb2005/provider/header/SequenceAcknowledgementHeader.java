package com.ixretia.wasp.wsrm.feb2005.provider.header;

import com.ixretia.wasp.soap.util.SAAJUtils;
import com.ixretia.wasp.wsrm.feb2005.provider.Constants;
import com.ixretia.wasp.wsrm.feb2005.provider.WSRMSerializationException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;

import org.garnetor.util.LongSet;

/**
 * The SequenceAcknowledgement header. It is used for acknowledgements to sent SOAP messages.
 */
public class SequenceAcknowledgementHeader extends Header
{
	static final long serialVersionUID = -3832922763640328186l;
	public static final QName NAME = new QName("http://schemas.xmlsoap.org/ws/2005/02/rm", "SequenceAcknowledgement");
	private String wireId;
	/**
	 * Null after the no-argument constructor until readExternal runs; serialize would then throw
	 * NullPointerException.
	 */
	public LongSet ranges;


	public SequenceAcknowledgementHeader() {
	}


	/**
	 * Constructs the SequenceAcknowledgementHeader.
	 *
	 * @param envelope The enclosing SOAPEnvelope.
	 * @param element  Source header element.
	 * @throws WSRMSerializationException If message is not valid. If there is no
	 *                                   Identifier element in acknowledged message or if the value of this Identifier
	 *                                   element is not specified, or if there is no ackRange element.
	 * @throws SOAPException             If the source element cannot be read or detached.
	 */
	public SequenceAcknowledgementHeader(SOAPEnvelope envelope, SOAPElement element)
		throws WSRMSerializationException, SOAPException
	{
		SOAPElement identifier = SAAJUtils.getChildElement(element, Constants.identifierName);
		if (identifier == null || identifier.getValue() == null)
			throw new WSRMSerializationException("SequenceAcknowledgement does not contain Identifier or it has no value", null);

		// At least one AcknowledgementRange child is required; an empty acknowledgement is
		// rejected here.
		Iterator ackRanges = element.getChildElements(Constants.ackRangeName);
		if (!ackRanges.hasNext())
			throw new WSRMSerializationException("SequenceAcknowledgement " + identifier.getValue() + " contains no AcknowledgementRange element", identifier.getValue());

		// Ranges are parsed before the element is detached, so any parse failure leaves the
		// element in the envelope and builds no header.
		ranges = deserializeSequenceAckRanges(envelope, ackRanges, "SequenceAcknowledgement", identifier.getValue());
		wireId = identifier.getValue();
		element.detachNode();
	}


	/**
	 * Deserializes a LongSet from a sequence of SOAPElements.
	 * @param envelope The enclosing SOAPEnvelope.
	 * @param elements An iterator of the elements.
	 * @param element Name of the parent elements.
	 * @param identifier Identifier value.
	 * @throws SOAPException If an element cannot be read.
	 * @throws WSRMSerializationException If message is not valid. If there are no
	 *                                   required fields or they have a wrong format.
	 * @return A new LongSet assembled from the specified elements.
	 */
	public final static LongSet deserializeSequenceAckRanges(SOAPEnvelope envelope, Iterator elements,
	                                                         String element, String identifier)
		throws SOAPException, WSRMSerializationException
	{
		// Every range needs both Upper and Lower as decimal longs. Upper is checked first, so a
		// range missing both reports Upper. For Upper="5" Lower="3" the set gets add(3, 5). An
		// empty iterator yields an empty set.
		LongSet ranges = new LongSet();
		while(elements.hasNext())
		{
			SOAPElement ackRange = (SOAPElement) elements.next();

			String upperString = ackRange.getAttributeValue(Constants.ackRangeUpperName);
			if (upperString == null)
				throw new WSRMSerializationException(element + " " + identifier + " does not contain AcknowledgementRange/Upper attribute", identifier);

			long upper;
			try
			{
				// Values outside the long range throw NumberFormatException and are reported as a
				// format error.
				upper = Long.parseLong(upperString);
			}
			catch (NumberFormatException e)
			{
				throw new WSRMSerializationException(element + " " + identifier + " has not correct format" +
					" of AcknowledgementRange/Upper attribute: " + upperString, e, identifier);
			}

			String lowerString = ackRange.getAttributeValue(Constants.ackRangeLowerName);
			if (lowerString == null)
				throw new WSRMSerializationException(element + " " + identifier + " does not contain AcknowledgementRange/Lower attribute", identifier);

			long lower;
			try
			{
				lower = Long.parseLong(lowerString);
			}
			catch (NumberFormatException e)
			{
				throw new WSRMSerializationException(element + " " + identifier + " has not correct format" +
					" of AcknowledgementRange/Lower attribute: " + lowerString, e, identifier);
			}

			try
			{
				// Any IllegalArgumentException from add is reported as Lower greater than Upper,
				// e.g. Lower="7" Upper="4".
				ranges.add(lower, upper);
			}
			catch(IllegalArgumentException e)
			{
				throw new WSRMSerializationException(element + " " + identifier + " the " +
					" AcknowledgementRange/Lower attribute has a greater value than the AcknowledgementRange/Upper attribute: " + lowerString + " > " + upperString, e, identifier);
			}
		}
		return ranges;
	}


	/**
	 * Constructs the SequenceAcknowledgementHeader for the given sequence and acknowledged ranges.
	 *
	 * @param wireId Wire ID of the message being acknowledged.
	 * @param ranges Ranges of the messages being acknowledged.
	 */
	public SequenceAcknowledgementHeader(String wireId, LongSet ranges) {
		this.wireId = wireId;
		this.ranges = ranges;
	}


	public QName getName() {
		return NAME;
	}


	/**
	 * Uses the wireId argument for the Identifier, not the stored field.
	 */
	public void serialize(SOAPHeader headers, String wireId) throws SOAPException {
		SOAPEnvelope envelope = (SOAPEnvelope) headers.getParentElement();
		envelope.addNamespaceDeclaration("wsrm", "http://schemas.xmlsoap.org/ws/2005/02/rm");
		SOAPHeaderElement seqAcknowledgementHeaderElement = (SOAPHeaderElement) headers.addChildElement(Constants.sequenceAckName);
		seqAcknowledgementHeaderElement.setMustUnderstand(true);
		SOAPElement seqAckIdentifierElement = seqAcknowledgementHeaderElement.addChildElement(Constants.identifierName);
		seqAckIdentifierElement.addTextNode(wireId);
		serializeSequenceAckRanges(envelope, seqAcknowledgementHeaderElement, ranges);
	}


	/**
	 * Adds all given ranges to the given <code>parent</code> element.
	 *
	 * @param envelope The enclosing SOAPEnvelope.
	 * @param parent The parent element.
	 * @param ranges The ranges.
	 * @throws SOAPException If a range element cannot be created.
	 */
	public static final void serializeSequenceAckRanges(SOAPEnvelope envelope, SOAPElement parent, LongSet ranges) throws SOAPException {
		// One AcknowledgementRange element is written per point of the set. Upper is added before
		// Lower, and both are decimal strings that deserializeSequenceAckRanges parses back.
		for(Iterator it = ranges.getPoints();it.hasNext();)
		{
			LongSet.LongPoint point = (LongSet.LongPoint) it.next();
			SOAPElement element = parent.addChildElement(Constants.ackRangeName);
			element.addAttribute(Constants.ackRangeUpperName, new Long(point.getUpper()).toString());
			element.addAttribute(Constants.ackRangeLowerName, new Long(point.getLower()).toString());
		}
	}


	public String getWireId() {
		return wireId;
	}


	/**
	 * Returns the acknowledgement ranges.
	 *
	 * @return the ranges.
	 */
	public LongSet getRanges() {
		return ranges;
	}


	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("SequenceAcknowledgement [");
		sb.append("identifier: ");
		sb.append(wireId);
		sb.append(", ");
		sb.append("ranges: ");
		sb.append(ranges);
		sb.append("]");

		return sb.toString();
	}


	/**
	 * Reads fields in the same order writeExternal writes them.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		wireId = (String) in.readObject();
		ranges = (LongSet) in.readObject();
	}


	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(wireId);
		out.writeObject(ranges);
	}
}
