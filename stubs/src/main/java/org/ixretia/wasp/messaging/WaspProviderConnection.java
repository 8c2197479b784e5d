// Stand-in for the host server runtime: the JAXM connection through which the server sends SOAP
// messages on behalf of a client. A message is POSTed over HTTP to the client's service URL; the
// answer (if the reply has a body) completes the conversation. The message goes out through the
// client handlers ("DefaultClientHandlers"), and the answer comes back through them, while the
// thread makes the client's call (processing type 1, call data over the client's context data).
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
        // Returns null in this stub, whereas the JAXM ProviderConnection contract has getMetaData
        // describe the messaging provider; callers here get no provider metadata.
        return null;
    }

    public void close() throws JAXMException {
    }

    public void send(SOAPMessage message) throws JAXMException {
        // Under the JAXM ProviderConnection contract, send hands the message to the provider; this
        // stub always throws instead, so messages go out only through beginSend, beginCall, call
        // or callFromBookmark, which all take the client.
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
        return throughClientHandlers(message, client, null, m -> callNow(m, client));
    }

    /**
     * Sends on from a bookmark's place in the client chain: through the handlers from the
     * WS-Addressing handler on, in the call of that data; returns the answer (null for none).
     */
    public SOAPMessage callFromBookmark(SOAPMessage message, ServiceClient client, java.util.Map callData) throws JAXMException {
        if (client.getServiceURL() == null)
            throw new JAXMException("The client has no service URL");
        return throughClientHandlers(message, client, callData, m -> postNow(m, client));
    }

    private SOAPMessage callNow(SOAPMessage message, ServiceClient client) throws JAXMException {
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
        conversation.onMessage(throughClientHandlers(message, client, null, m -> postNow(m, client)));
        return conversation;
    }

    private SOAPMessage postNow(SOAPMessage message, ServiceClient client) throws JAXMException {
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
                return f.createMessage(headers, new java.io.ByteArrayInputStream(body));
            }
            return null;
        } catch (IOException | SOAPException e) {
            throw new JAXMException("Cannot send to " + client.getServiceURL() + ": " + e, e);
        }
    }

    private interface Send {
        SOAPMessage send(SOAPMessage message) throws JAXMException;
    }

    private static SOAPMessage throughClientHandlers(SOAPMessage message, ServiceClient client, java.util.Map bookmarkData, Send send) throws JAXMException {
        org.ixretia.wasp.handler.HandlerRepository repository = (org.ixretia.wasp.handler.HandlerRepository)
                org.garnetor.wasp.Context.getInstance("wasp.core.jaxrpc_handler_repository");
        org.ixretia.wasp.handler.HandlerRepository.HandlerChainRepresentation chain =
                repository == null ? null : repository.getHandlerChain("DefaultClientHandlers");
        if (chain == null || chain.getHandlersCount() == 0 || !(message instanceof WaspSOAPMessage))
            return send.send(message);
        int first = 0;
        while (bookmarkData != null && first < chain.getHandlersCount()
                && chain.getHandler(first).getHandlerClass() != com.ixretia.wsaddressing.WSAddressingHandler.class)
            first++;
        javax.xml.rpc.handler.Handler[] handlers = new javax.xml.rpc.handler.Handler[chain.getHandlersCount() - first];
        for (int i = 0; i < handlers.length; i++)
            handlers[i] = chain.getHandler(first + i).getHandler();
        org.ixretia.wasp.webservice.CallContext call = org.ixretia.wasp.webservice.Current.getCallContext();
        org.ixretia.wasp.webservice.ServiceClientContext clientContext = org.ixretia.wasp.webservice.Current.getServiceClientContext();
        int type = org.ixretia.wasp.webservice.Current.getProcessingType();
        org.ixretia.wasp.webservice.CallContext clientCall = new com.ixretia.wasp.webservice.CallContextImpl(bookmarkData != null
                ? bookmarkData : new com.garnetor.util.HierarchicalMap(client.getContext().getContextData()), null);
        clientCall.getContextData().put("wasp.xml.protocol", MESSAGE_FACTORY_DEFAULT);
        org.ixretia.wasp.webservice.Current.setCallContext(clientCall);
        org.ixretia.wasp.webservice.Current.setServiceClientContext(client.getContext());
        org.ixretia.wasp.webservice.Current.setProcessingType(1);
        try {
            org.ixretia.wasp.rpc.handler.soap.WaspSOAPMessageContext context = new org.ixretia.wasp.rpc.handler.soap.WaspSOAPMessageContext(
                    message, com.ixretia.wasp.webservice.ClientBookmarkImpl::new);
            return com.ixretia.wasp.webservice.ServerBookmarkImpl.handle(handlers, context, m -> {
                try {
                    SOAPMessage answer = send.send(m);
                    // as the host's message source does, an answer with WS-ReliableMessaging headers is marked
                    if (answer != null && answer.getSOAPHeader() != null)
                        for (java.util.Iterator h = answer.getSOAPHeader().examineAllHeaderElements(); h.hasNext(); )
                            if (RM.equals(((javax.xml.soap.SOAPElement) h.next()).getElementQName().getNamespaceURI()))
                                context.setProperty("MessageSourceImpl.headerPresent", Boolean.TRUE);
                    return answer;
                } catch (SOAPException e) {
                    throw new org.garnetor.util.RuntimeWrappedException(e);
                }
            });
        } catch (org.garnetor.util.RuntimeWrappedException e) {
            if (e.getCause() instanceof JAXMException)
                throw (JAXMException) e.getCause();
            throw new JAXMException("Cannot send to " + client.getServiceURL() + ": " + e.getCause(), e);
        } finally {
            org.ixretia.wasp.webservice.Current.setCallContext(call);
            // (a context made up from the call's data was none)
            org.ixretia.wasp.webservice.Current.setServiceClientContext(clientContext == null || clientContext.getServiceClient() == null ? null : clientContext);
            org.ixretia.wasp.webservice.Current.setProcessingType(type);
        }
    }

    private static final String RM = "http://schemas.xmlsoap.org/ws/2005/02/rm";
}
