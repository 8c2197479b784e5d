// Stand-in for the host server runtime: the JAXM connection through which the server sends SOAP
// messages on behalf of a client. A message is POSTed over HTTP to the client's service URL; the
// answer (if the reply has a body) completes the conversation.
package org.ixretia.wasp.messaging;

import com.ixretia.wasp.async.AsyncConversationImpl;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import javax.xml.messaging.JAXMException;
import javax.xml.messaging.ProviderConnection;
import javax.xml.messaging.ProviderMetaData;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import org.ixretia.wasp.async.AsyncConversation;
import org.ixretia.wasp.soap.WaspSOAPMessage;
import org.ixretia.wasp.webservice.LookupException;
import org.ixretia.wasp.webservice.ServiceClient;

public class WaspProviderConnection implements ProviderConnection {
    /** The protocol of the default message factory (SOAP 1.1). */
    public static final String MESSAGE_FACTORY_DEFAULT = "soap11";

    public MessageFactory createMessageFactory(String protocol) throws JAXMException {
        try {
            return new WaspMessageFactory(protocol == null ? MESSAGE_FACTORY_DEFAULT : protocol);
        } catch (SOAPException e) {
            throw new JAXMException("No message factory for " + protocol, e);
        }
    }

    public ProviderMetaData getMetaData() {
        return null;
    }

    public void close() {
    }

    public void send(SOAPMessage message) throws JAXMException {
        throw new JAXMException("A message is sent through beginSend with its client");
    }

    /** Sends a one-way message to the client's service. */
    public AsyncConversation beginSend(SOAPMessage message, ServiceClient client) throws JAXMException, LookupException {
        return post(message, client);
    }

    /** Sends a request to the client's service; the answer completes the conversation. */
    public AsyncConversation beginCall(SOAPMessage message, ServiceClient client) throws JAXMException, LookupException {
        return post(message, client);
    }

    /** Sends a request to the client's service and returns the answer (null for none). */
    public SOAPMessage call(SOAPMessage message, ServiceClient client) throws JAXMException {
        if (client.getServiceURL() == null)
            throw new JAXMException("The client has no service URL");
        try {
            // the connection used stays in the client's call context (its answer's status code)
            org.garnetor.transport.client.ClientConnection connection = new org.garnetor.transport.client.Endpoint(
                    client.getServiceURL()).newConnection(org.garnetor.transport.TransportMethod.POST, null);
            client.getCallContext().getContextData().put("wasp.transport.connection", connection);
            if (message.saveRequired())
                message.saveChanges();
            org.garnetor.transport.OutputMessage out = connection.getOutputMessage();
            for (Iterator i = message.getMimeHeaders().getAllHeaders(); i.hasNext();) {
                MimeHeader h = (MimeHeader) i.next();
                out.setStringHeader(h.getName(), h.getValue());
            }
            message.writeTo(out);
            out.close();
            org.garnetor.transport.InputMessage in = connection.getInputMessage();
            byte[] body = in.readAllBytes();
            if (body.length == 0)
                return null;
            MimeHeaders headers = new MimeHeaders();
            headers.addHeader("Content-Type", in.getContentType());
            MessageFactory f = message instanceof WaspSOAPMessage ? ((WaspSOAPMessage) message).getMessageFactory()
                    : createMessageFactory(MESSAGE_FACTORY_DEFAULT);
            return f.createMessage(headers, new java.io.ByteArrayInputStream(body));
        } catch (IOException | SOAPException e) {
            throw new JAXMException("Cannot call " + client.getServiceURL() + ": " + e, e);
        }
    }

    public void endSend(AsyncConversation conversation) throws JAXMException {
    }

    /** The answer of the call, or null. */
    public SOAPMessage endCall(AsyncConversation conversation) throws JAXMException {
        Object r = ((AsyncConversationImpl) conversation).getResponse();
        return r instanceof SOAPMessage ? (SOAPMessage) r : null;
    }

    private AsyncConversation post(SOAPMessage message, ServiceClient client) throws JAXMException, LookupException {
        if (client.getServiceURL() == null)
            throw new LookupException("The client has no service URL");
        AsyncConversationImpl conversation = new AsyncConversationImpl(client.getCallContext());
        try {
            message.saveChanges();
            HttpURLConnection c = (HttpURLConnection) new URL(client.getServiceURL()).openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            for (Iterator i = message.getMimeHeaders().getAllHeaders(); i.hasNext();) {
                MimeHeader h = (MimeHeader) i.next();
                c.setRequestProperty(h.getName(), h.getValue());
            }
            message.writeTo(c.getOutputStream());
            int status = c.getResponseCode();
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            byte[] body = in == null ? new byte[0] : in.readAllBytes();
            if (body.length > 0) {
                MimeHeaders headers = new MimeHeaders();
                headers.addHeader("Content-Type", c.getContentType());
                MessageFactory f = message instanceof WaspSOAPMessage ? ((WaspSOAPMessage) message).getMessageFactory()
                        : createMessageFactory(MESSAGE_FACTORY_DEFAULT);
                conversation.onMessage(f.createMessage(headers, new java.io.ByteArrayInputStream(body)));
            } else {
                conversation.onMessage(null);
            }
            return conversation;
        } catch (IOException | SOAPException e) {
            throw new JAXMException("Cannot send to " + client.getServiceURL() + ": " + e, e);
        }
    }
}
