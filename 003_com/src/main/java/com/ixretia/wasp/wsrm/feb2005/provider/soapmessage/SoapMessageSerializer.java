package com.ixretia.wasp.wsrm.feb2005.provider.soapmessage;

import com.garnetor.debug.Category;
import com.garnetor.transport.mime.MultipartInputMessage;
import com.garnetor.transport.mime.MultipartOutputMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.messaging.JAXMException;
import javax.xml.messaging.ProviderConnectionFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;

import org.garnetor.util.RuntimeWrappedException;
import org.ixretia.wasp.messaging.WaspProviderConnection;
import org.ixretia.wasp.soap.WaspSOAPMessage;

/**
 * Stored layout: three CRLF-terminated lines (SOAP action, XML protocol, attachment type, each
 * "null" when absent), then the header block, then the multipart message. load reads the parts
 * back in this order.
 */
public class SoapMessageSerializer {
    private static Category log = Category.getCategory("com.ixretia.msgrepository.impl.WaspSOAPMessageSerializer");
    /**
     * A prefix used for handling MIME headers.
     */
    private final static String MIME_PREFIX = "MIME_HEADER_";
    /**
     * A WASP provider connection.
     */
    private static WaspProviderConnection providerConnection = null;
    /**
     * A map which stores Soap factories according to SOAP protocol.
     */
    private static Map messageFactoryMap = Collections.synchronizedMap(new HashMap());

    /**
     * Creates a provider connections of a WASP provider.
     */
    static {
        // Thrown from a static initializer, an exception fails class initialization. Every later
        // use of this class then fails as well.
        try {
            providerConnection = (WaspProviderConnection) ProviderConnectionFactory.newInstance().createConnection();
        } catch (JAXMException jaxmException) {
            log.error(jaxmException);
            throw new RuntimeWrappedException("Unable to load a message; reason : " + jaxmException.getMessage(), jaxmException);
        }
        try {
            // soap11 and soap12 are created up front. Any other protocol is created and cached on
            // first request by getMessageFactory.
            messageFactoryMap.put("soap11", providerConnection.createMessageFactory("soap11"));
        } catch (JAXMException jaxmException) {
            log.error(jaxmException);
            throw new RuntimeWrappedException("Unable to create a message factory for protocol soap11 reason : " + jaxmException.getMessage(), jaxmException);
        }
        try {
            messageFactoryMap.put("soap12", providerConnection.createMessageFactory("soap12"));
        } catch (JAXMException jaxmException) {
            log.error(jaxmException);
            throw new RuntimeWrappedException("Unable to create a message factory for protocol soap12 reason : " + jaxmException.getMessage(), jaxmException);
        }
    }

    /**
     * Stores a wasp Soap message into an output stream.
     *
     * @param waspSOAPMessage - a wasp Soap message
     * @param outputStream    - an output stream
     * @throws java.io.IOException
     */
    public void store(WaspSOAPMessage waspSOAPMessage, OutputStream outputStream) throws IOException {

        String soap_action = waspSOAPMessage.getSOAPAction();
        String xml_protocol = waspSOAPMessage.getXMLProtocol();
        String attachment_type = waspSOAPMessage.getAttachmentType();
        // "null" stands for an absent value. A real value spelled "null" therefore reads back as
        // null.
        if (soap_action == null) soap_action = "null";
        if (xml_protocol == null) xml_protocol = "null";
        if (attachment_type == null) attachment_type = "null";
        else {
            // The caller's message is switched to multipart/related before writing. The stored
            // line keeps the previous type, and load restores it.
            waspSOAPMessage.setAttachmentType("multipart/related");
        }
        // each value is written on its own CRLF-terminated line so that load can read it back with readLine
        outputStream.write(soap_action.getBytes("UTF-8"));
        writeLineEnd(outputStream);
        outputStream.write(xml_protocol.getBytes("UTF-8"));
        writeLineEnd(outputStream);
        outputStream.write(attachment_type.getBytes("UTF-8"));
        writeLineEnd(outputStream);
        try {
            // The message's MIME headers go into OutputMessage. They reach the stream ahead of the
            // first byte that writeTo produces.
            OutputMessage save_message = new OutputMessage(outputStream);
            transformMimeHeaders(waspSOAPMessage, save_message);
            waspSOAPMessage.writeTo(new MultipartOutputMessage(save_message));
        } catch (SOAPException e) {
            // Only the text of the SOAPException is kept; the cause is not attached.
            throw new IOException(e.toString());
        }
    }

    /**
     * Loads a wasp soap message .
     *
     * @param inputStream - an input stream containing the soap message
     * @return a wasp message
     * @throws IOException
     */
    public WaspSOAPMessage load(InputStream inputStream) throws IOException {

        // Each read stops after LF. After the third line the stream is positioned at the header
        // block that InputMessage expects.
        String soapAction = readLine(inputStream);
        String xmlProtocol = readLine(inputStream);
        String attachmentType = readLine(inputStream);
        if ("null".equals(soapAction)) soapAction = null;
        if ("null".equals(xmlProtocol)) xmlProtocol = null;
        if ("null".equals(attachmentType)) attachmentType = null;
        WaspSOAPMessage waspSOAPMessage = null;
        MessageFactory saajMessageFactory = null;
        try {
            saajMessageFactory = getMessageFactory(xmlProtocol);
        } catch (JAXMException e1) {
            log.error("", e1);
            throw new IOException("Unable to create a message factory for protocol " + xmlProtocol + " reason : " + e1.getMessage());
        }
        try {
            // InputMessage consumes the header block before the multipart parser sees any byte.
            InputMessage inputMessage = new InputMessage(inputStream);
            MimeHeaders mimeHeaders = untransformMimeHeaders(inputMessage);
            waspSOAPMessage = (WaspSOAPMessage) saajMessageFactory.createMessage(mimeHeaders, new MultipartInputMessage(inputMessage));
        } catch (SOAPException e) {
            log.error("", e);
            throw new IOException("Unable to create a message; protocol " + xmlProtocol + " reason : " + e.getMessage());
        }
        // Set after creation so the stored values replace whatever the factory derived. The
        // attachment type goes back to its value before store changed it.
        waspSOAPMessage.setSOAPAction(soapAction);
        waspSOAPMessage.setAttachmentType(attachmentType);
        return waspSOAPMessage;
    }

    /**
     * Writes the string buffer containing the line-end CRLF.
     *
     * @param outputStream - output stream
     * @throws IOException
     */
    private void writeLineEnd(OutputStream outputStream) throws IOException {
        // The CR is dropped again by readLine; only the LF ends a line.
        outputStream.write('\r');
        outputStream.write('\n');
    }

    /**
     * Gets a SOAP message factory for a given protocol.
     *
     * @param protocol - a SOAP protocol
     * @return MessageFactory - a SOAP message factory
     * @throws JAXMException
     */
    public static MessageFactory getMessageFactory(String protocol) throws JAXMException {

        // A null result is never cached, so an unknown protocol is attempted again on every call.
        MessageFactory messageFactory = (MessageFactory) messageFactoryMap.get(protocol);
        if (messageFactory == null) {
            // is not registered, try to register it.
            synchronized (messageFactoryMap) {
                // have we got a thread running in the region which is registering a factory for the same protocol ?
                // is it fully registered now ?
                messageFactory = (MessageFactory) messageFactoryMap.get(protocol);
                if (messageFactory == null) {
                    // try to register it
                    messageFactory = providerConnection.createMessageFactory(protocol);
                    if (messageFactory != null) {
                        // it was created , registered it for later use .
                        messageFactoryMap.put(protocol, messageFactory);
                    }
                }
            }
        }
        // It has been created, return it.
        return messageFactory;
    }

    /**
     * Returns a provider connection.
     *
     * @return WaspProviderConnection - a WASP provider connection
     */
    public static WaspProviderConnection getProviderConnection() {

        // One connection, created in the static initializer, is shared by all callers.
        return providerConnection;
    }

    /**
     * This routine provides the same capability as:
     * BufferedReader.readLine().
     * It does not allocate and copy much like BufferedReader.readLine() does.
     *
     * @param inputStream input stream
     */
    private String readLine(InputStream inputStream) throws IOException {

        // Returns the text before the first LF and drops every CR, wherever it appears. At end of
        // stream it returns what was collected; for example, "ab" with no LF gives "ab", and an
        // empty stream gives "". For "a\r\nb" it returns "a" and leaves the stream at "b".
        int ch = -1;
        int state = -1;
        StringBuffer buff = new StringBuffer();
        while (state != 1) {
            ch = inputStream.read();
            if (ch == -1) {
                // end of stream reached before the line end
                break;
            }
            if (ch == '\r') {
                state = 0;
                continue;
            } else if (ch == '\n') {
                state = 1;
                continue;
            } else buff.append((char) ch);
        }
        return buff.toString();
    }

    /**
     * Transforms mime headers.
     *
     * @param soapMessage    - the wasp Soap message
     * @param outputMessage - an output message to be initialised with received headers.
     */
    private void transformMimeHeaders(WaspSOAPMessage soapMessage, OutputMessage outputMessage) {

        MimeHeaders mimeHeaders = soapMessage.getMimeHeaders();
        Iterator iterator = mimeHeaders.getAllHeaders();
        while (iterator.hasNext()) {
            MimeHeader mimeHeader = (MimeHeader) iterator.next();
            // The name is stored behind MIME_PREFIX, which load looks for; OutputMessage lowercases
            // it. If a name repeats, only the last value is stored.
            outputMessage.setStringHeader(MIME_PREFIX + mimeHeader.getName(), mimeHeader.getValue());
        }
    }

    /**
     * Untransforms mime headers.
     *
     * @param inputMessage - an input message holding the mime headers to be untransformed.
     * @return MimeHeaders - untransformed mime headers
     * @throws IOException
     */
    private MimeHeaders untransformMimeHeaders(InputMessage inputMessage) throws IOException {

        Iterator iterator = inputMessage.getHeaderNames().iterator();
        MimeHeaders mimeHeaders = new MimeHeaders();
        String mimeHeaderName;
        String mimeHeaderValue;
        while (iterator.hasNext()) {
            mimeHeaderName = (String) iterator.next();
            // Only headers whose name starts with MIME_PREFIX, in any case, are passed to the
            // factory, without the prefix; all others are read and dropped.
            if (mimeHeaderName.toUpperCase().startsWith(MIME_PREFIX)) {
                mimeHeaderValue = inputMessage.getStringHeader(mimeHeaderName);
                mimeHeaders.addHeader(mimeHeaderName.substring(MIME_PREFIX.length()), mimeHeaderValue);
            }
        }
        return mimeHeaders;
    }
}
