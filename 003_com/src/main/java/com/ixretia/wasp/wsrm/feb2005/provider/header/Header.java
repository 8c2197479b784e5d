package com.ixretia.wasp.wsrm.feb2005.provider.header;

import java.io.Externalizable;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;

/**
 * The abstract class for all WSRM headers.
 */
public abstract class Header implements Externalizable
{
	/**
	 * Header is Externalizable, so each subclass needs a public no-argument constructor and must
	 * read fields in the order it writes them. Changing this value makes previously written
	 * streams unreadable.
	 */
	static final long serialVersionUID = -2076462404014607390l;


	/**
	 * Returns the qualified name of the WSRM header.
	 *
	 * @return Qualified name.
	 */
	public abstract QName getName();


	/**
	 * Appends the instance of the Header to the list of the headers of the specified SOAP Envelope.
	 * It serializes this header and create an entry into the headers part (SOAPHeader) of the SOAPEnvelope.
	 *
	 * @param headers SOAPHeader part of the SOAPEnvelope that is to get the header entry.
	 * @param wireId  Value written into the Identifier element of the header.
	 * @throws SOAPException If the header entry cannot be created.
	 */
	public abstract void serialize(SOAPHeader headers, String wireId) throws SOAPException;


	/**
	 * Returns the wire Id of the message identified by the header.
	 *
	 * @return Wire Id of the header.
	 */
	public abstract String getWireId();
}
