// Stand-in for the host server runtime's SOAP message: a SAAJ message with the SOAPAction, XML
// protocol ("soap11"/"soap12") and attachment type it travels with, and the factory that made it.
package org.ixretia.wasp.soap;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;

public abstract class WaspSOAPMessage extends SOAPMessage {
    public abstract String getSOAPAction();

    public abstract void setSOAPAction(String soapAction);

    public abstract String getXMLProtocol();

    public abstract String getAttachmentType();

    public abstract void setAttachmentType(String attachmentType);

    public abstract MessageFactory getMessageFactory();

    public abstract Object clone();

    /** Frees what the message holds; it is not used afterwards. */
    public abstract void release();
}
