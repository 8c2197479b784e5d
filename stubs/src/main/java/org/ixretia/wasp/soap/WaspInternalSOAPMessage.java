// Stand-in for the host server runtime's internal SOAP message: a SAAJ message (kept as a
// delegate made by a SAAJ implementation) with the SOAPAction, XML protocol ("soap11"/"soap12")
// and attachment type it travels with, the factory that made it, and the attributes the server
// keeps with it.
package org.ixretia.wasp.soap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

/**
 * Wraps a SAAJ message and forwards the standard SOAPMessage calls to it, while keeping its own
 * SOAPAction, protocol, attachment type and attribute map. The constructor reads the SOAPAction
 * from the MIME header and strips its quotes. setSOAPAction writes the header back quoted, or
 * removes it on null, so the field and the header stay in step. clone writes the message out and
 * rebuilds it through the same factory.
 */
public class WaspInternalSOAPMessage extends WaspSOAPMessage {
    private SOAPMessage message;
    private final MessageFactory factory;
    private final String xmlProtocol;
    private String soapAction;
    private String attachmentType;
    private final Map attributes = new HashMap();

    public WaspInternalSOAPMessage(SOAPMessage message, MessageFactory factory, String xmlProtocol) {
        this.message = message;
        this.factory = factory;
        this.xmlProtocol = xmlProtocol;
        String[] action = message.getMimeHeaders().getHeader("SOAPAction");
        if (action != null && action.length > 0)
            soapAction = action[0].replace("\"", "");
    }

    public String getSOAPAction() {
        return soapAction;
    }

    public void setSOAPAction(String soapAction) {
        this.soapAction = soapAction;
        if (soapAction == null)
            message.getMimeHeaders().removeHeader("SOAPAction");
        else
            message.getMimeHeaders().setHeader("SOAPAction", "\"" + soapAction + "\"");
    }

    public String getXMLProtocol() {
        return xmlProtocol;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    public MessageFactory getMessageFactory() {
        return factory;
    }

    /** The SAAJ message this one wraps. */
    public SOAPMessage getMessage() {
        return message;
    }

    /** Whether the body holds a fault (the argument is unused). */
    public boolean hasFault(Object unused) throws SOAPException {
        SOAPBody body = message.getSOAPBody();
        return body != null && body.hasFault();
    }

    /** Attributes the server keeps with the message while it is processed. */
    public Map getAttributes() {
        return attributes;
    }

    /** Frees what the message holds; it is not used afterwards. */
    public void release() {
        attributes.clear();
    }

    /** A copy made by writing the message out and reading it back. */
    public Object clone() {
        try {
            message.saveChanges();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            message.writeTo(bytes);
            MimeHeaders headers = new MimeHeaders();
            for (Iterator i = message.getMimeHeaders().getAllHeaders(); i.hasNext();) {
                javax.xml.soap.MimeHeader h = (javax.xml.soap.MimeHeader) i.next();
                headers.addHeader(h.getName(), h.getValue());
            }
            // The cast only holds if the factory returns WaspInternalSOAPMessage, as
            // WaspMessageFactory does; attributes are not copied, so the copy starts with an empty
            // map.
            WaspInternalSOAPMessage copy = (WaspInternalSOAPMessage) factory.createMessage(headers, new ByteArrayInputStream(bytes.toByteArray()));
            copy.attachmentType = attachmentType;
            copy.setSOAPAction(soapAction);
            return copy;
        } catch (SOAPException | IOException e) {
            throw new IllegalStateException("Cannot copy the message", e);
        }
    }

    public String getContentDescription() { return message.getContentDescription(); }
    public void setContentDescription(String d) { message.setContentDescription(d); }
    public SOAPPart getSOAPPart() { return message.getSOAPPart(); }
    public javax.xml.transform.Source getStreamSoapPartContent() throws SOAPException { return message.getSOAPPart().getContent(); }
    public SOAPBody getSOAPBody() throws SOAPException { return message.getSOAPBody(); }
    public SOAPHeader getSOAPHeader() throws SOAPException { return message.getSOAPHeader(); }
    public void removeAllAttachments() { message.removeAllAttachments(); }
    public int countAttachments() { return message.countAttachments(); }
    public Iterator getAttachments() { return message.getAttachments(); }
    public Iterator getAttachments(MimeHeaders headers) { return message.getAttachments(headers); }
    public void removeAttachments(MimeHeaders headers) { message.removeAttachments(headers); }
    public AttachmentPart getAttachment(SOAPElement element) throws SOAPException { return message.getAttachment(element); }
    public void addAttachmentPart(AttachmentPart part) { message.addAttachmentPart(part); }
    public AttachmentPart createAttachmentPart() { return message.createAttachmentPart(); }
    public MimeHeaders getMimeHeaders() { return message.getMimeHeaders(); }
    public void saveChanges() throws SOAPException { message.saveChanges(); }
    public boolean saveRequired() { return message.saveRequired(); }
    public void writeTo(OutputStream out) throws SOAPException, IOException { message.writeTo(out); }
    public void setProperty(String name, Object value) throws SOAPException { message.setProperty(name, value); }
    public Object getProperty(String name) throws SOAPException { return message.getProperty(name); }
}
