// Stand-in for the host server runtime's web-service dispatch: a SOAP request's body element
// names the public method of the published object, its child elements are the arguments in
// order, and the answer is a SOAP envelope holding the return value (or a SOAP fault). Values
// are mapped by SoapMapping; attachments travel as SOAP with attachments (multipart/related).
package org.ixretia.wasp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.server.ConnectionHandler;
import org.garnetor.transport.server.ServerConnection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class ServiceDispatcher {
    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String RM = "http://schemas.xmlsoap.org/ws/2005/02/rm";

    private ServiceDispatcher() {
    }

    static void handle(ConnectionHandler service, ServerConnection connection) throws IOException {
        TransportMethod m = connection.getMethod();
        if (m == TransportMethod.GET) service.handleGet(connection);
        else if (m == TransportMethod.PUT) service.handlePut(connection);
        else if (m == TransportMethod.DELETE) service.handleDelete(connection);
        else service.handlePost(connection);
    }

    /** The request; with the XML trace on, the host's tokenizer reads it first (the trace logs its elements). */
    private static java.io.InputStream traced(java.io.InputStream in) throws IOException {
        if (!org.garnetor.xml.TokenizerFactory.isTraceOn())
            return in;
        byte[] data = in.readAllBytes();
        try {
            org.garnetor.xml.Tokenizer t = new org.garnetor.xml.TokenizerFactory().getTokenizer(new java.io.ByteArrayInputStream(data));
            while (t.next() != 1) {
            }
        } catch (org.garnetor.xml.TokenizerException e) {
            // the parse reports it
        }
        return new java.io.ByteArrayInputStream(data);
    }

    static void invoke(Object service, ServerConnection connection) throws IOException {
        if (connection.getMethod() != TransportMethod.POST) {
            fail(connection, 405, "Client", "A SOAP service takes POST");
            return;
        }
        if (HeaderPipeline.handles()) {   // the server's SOAP header processors see the request first
            HeaderPipeline.invoke(service, connection);
            return;
        }
        Element call;
        // a request with attachments (multipart/related) is read as a SOAP message with attachments
        java.util.Map attachments = new java.util.HashMap();
        try {
            String type = connection.getInputMessage().getContentType();
            Document d;
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                javax.xml.soap.MimeHeaders headers = new javax.xml.soap.MimeHeaders();
                headers.addHeader("Content-Type", type);
                javax.xml.soap.SOAPMessage request = javax.xml.soap.MessageFactory.newInstance()
                        .createMessage(headers, connection.getInputMessage());
                for (java.util.Iterator it = request.getAttachments(); it.hasNext(); ) {
                    javax.xml.soap.AttachmentPart part = (javax.xml.soap.AttachmentPart) it.next();
                    org.garnetor.wasp.types.MessageAttachment a = new org.garnetor.wasp.types.MessageAttachment();
                    a.setData(new java.io.ByteArrayInputStream(part.getRawContentBytes()));
                    a.setContentType(part.getContentType());
                    if (part.getContentId() != null)
                        attachments.put(part.getContentId().replaceAll("^<|>$", ""), a);
                }
                d = request.getSOAPPart();
            } else {
                d = SoapMapping.parse(traced(connection.getInputMessage()));
            }
            Element body = child(d.getDocumentElement(), "Body");
            call = body == null ? null : child(body, null);
        } catch (Exception e) {
            fail(connection, 400, "Client", "Not a SOAP request: " + e.getMessage());
            return;
        }
        if (call == null) {
            fail(connection, 400, "Client", "The SOAP body names no operation");
            return;
        }
        List<Element> args = new ArrayList<>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                args.add((Element) n);
        String operation = call.getLocalName();
        // of the methods of that name and number of arguments, the one whose parameters the
        // arguments sent fit, the most specific first
        List<Method> candidates = new ArrayList<>();
        for (Method candidate : service.getClass().getMethods())
            if (candidate.getName().equals(operation) && candidate.getParameterCount() == args.size()
                    && candidate.getDeclaringClass() != Object.class)
                candidates.add(candidate);
        candidates.sort(java.util.Comparator.comparingInt((Method m) -> {
            int g = 0;
            for (Class t : m.getParameterTypes())
                g += org.ixretia.wasp.SoapMapping.generality(t);
            return g;
        }).thenComparing(Method::toString));
        Method method = null;
        for (Method candidate : candidates) {
            boolean fit = true;
            for (int i = 0; fit && i < args.size(); i++)
                fit = SoapMapping.fits(args.get(i), candidate.getParameterTypes()[i]);
            if (fit) {
                method = candidate;
                break;
            }
        }
        if (method == null && candidates.size() == 1)
            method = candidates.get(0);   // reading the arguments tells what does not fit
        if (method == null) {
            fail(connection, 500, "Client", "No operation " + operation + " with " + args.size() + " arguments like those sent");
            return;
        }
        Object result;
        Object[] values = new Object[args.size()];
        boolean[] given = new boolean[values.length];
        try {
            for (int i = 0; i < values.length; i++) {
                values[i] = SoapMapping.read(args.get(i), method.getParameterTypes()[i], attachments);
                given[i] = values[i] instanceof org.garnetor.wasp.types.MessageAttachment
                        && ((org.garnetor.wasp.types.MessageAttachment) values[i]).getData() != null;
            }
            result = method.invoke(service, values);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            fail(connection, 500, "Server", cause.getClass().getName() + ": " + cause.getMessage());
            return;
        } catch (Exception e) {
            fail(connection, 500, "Client", "Bad arguments for " + operation + ": " + e);
            return;
        }
        String ns = call.getNamespaceURI();
        String element = (ns == null || ns.length() == 0 ? "" : "ns:") + operation + "Response";
        StringBuilder out = new StringBuilder("<").append(element).append(SoapMapping.DECLARATIONS);
        if (ns != null && ns.length() > 0)
            out.append(" xmlns:ns=\"").append(escape(ns)).append('"');
        out.append('>');
        java.util.Map answered = new java.util.LinkedHashMap();
        try {
            if (method.getReturnType() != void.class)
                SoapMapping.write(out, "return", result, method.getReturnType(), answered);
            // an attachment argument that the operation filled goes back, under its argument's name
            for (int i = 0; i < values.length; i++)
                if (values[i] instanceof org.garnetor.wasp.types.MessageAttachment && !given[i]
                        && ((org.garnetor.wasp.types.MessageAttachment) values[i]).getData() != null)
                    SoapMapping.write(out, args.get(i).getLocalName(), values[i], method.getParameterTypes()[i], answered);
        } catch (RuntimeException e) {
            fail(connection, 500, "Server", "Cannot write the answer of " + operation + ": " + e.getMessage());
            return;
        }
        out.append("</").append(element).append('>');
        if (answered.isEmpty()) {
            send(connection, 200, out.toString());
            return;
        }
        try {
            javax.xml.soap.MimeHeaders headers = new javax.xml.soap.MimeHeaders();
            headers.addHeader("Content-Type", "text/xml; charset=utf-8");
            javax.xml.soap.SOAPMessage answer = javax.xml.soap.MessageFactory.newInstance().createMessage(headers,
                    new java.io.ByteArrayInputStream(envelope(out.toString())));
            for (Object o : answered.entrySet()) {
                java.util.Map.Entry e = (java.util.Map.Entry) o;
                org.garnetor.wasp.types.MessageAttachment a = (org.garnetor.wasp.types.MessageAttachment) e.getValue();
                javax.xml.soap.AttachmentPart part = answer.createAttachmentPart();
                byte[] data;
                try (java.io.InputStream in = a.getData()) {
                    data = in.readAllBytes();
                }
                part.setRawContentBytes(data, 0, data.length,
                        a.getContentType() != null ? a.getContentType() : "application/octet-stream");
                part.setContentId("<" + e.getKey() + ">");
                answer.addAttachmentPart(part);
            }
            OutputMessage o = connection.getOutputMessage();
            o.setStatusCode(200);
            write(answer, o);
            o.close();
        } catch (javax.xml.soap.SOAPException e) {
            throw new IOException("Cannot write the answer", e);
        }
    }

    /**
     * A JAXM listener's request (a ReqRespListener's or a OnewayListener's): the SOAP message
     * goes to onMessage and its answer (if any) comes back, with the status the call put as
     * "transport.StatusCode" (else 200, 500 for a fault, or 202 for no answer).
     */
    static void message(Object service, ServerConnection connection) throws IOException {
        if (connection.getMethod() != TransportMethod.POST) {
            fail(connection, 405, "Client", "A SOAP service takes POST");
            return;
        }
        javax.xml.soap.SOAPMessage answer;
        try {
            javax.xml.soap.MimeHeaders headers = new javax.xml.soap.MimeHeaders();
            for (Object name : connection.getInputMessage().getHeaderNames()) {
                String value = connection.getInputMessage().getStringHeader((String) name);
                if (value != null)
                    headers.addHeader((String) name, value);
            }
            if (headers.getHeader("Content-Type") == null)
                headers.addHeader("Content-Type", "text/xml");
            javax.xml.soap.SOAPMessage request = new org.ixretia.wasp.messaging.WaspMessageFactory("soap11")
                    .createMessage(headers, traced(connection.getInputMessage()));
            // the server-wide handlers ("DefaultServerHandlers") see the request first and the answer
            // last; a bookmark hands it on through the endpoint's handlers to the service. A handler
            // that takes the request answers it itself (or leaves no answer).
            org.ixretia.wasp.webservice.CallContext call = org.ixretia.wasp.webservice.Current.getCallContext();
            call.getContextData().put("wasp.xml.protocol", "soap11");
            // the endpoint's effective policy (the server's), for the request and its answer
            org.ixretia.wasp.policy.EffectivePolicy policy = org.ixretia.wasp.policy.PolicyManager.getEffectivePolicy(new org.ixretia.wasp.policy.DefaultDomainExpression());
            call.getContextData().put("policy.input", policy);
            call.getContextData().put("policy.output", policy);
            org.ixretia.wasp.rpc.handler.soap.WaspSOAPMessageContext context = new org.ixretia.wasp.rpc.handler.soap.WaspSOAPMessageContext(
                    request, () -> new com.ixretia.wasp.webservice.ServerBookmarkImpl(service));
            // as the host's message source does, a message with WS-ReliableMessaging headers or body is marked
            List<Object> parts = new ArrayList<>();
            if (request.getSOAPHeader() != null)
                request.getSOAPHeader().examineAllHeaderElements().forEachRemaining(parts::add);
            request.getSOAPBody().getChildElements().forEachRemaining(parts::add);
            for (Object part : parts)
                if (part instanceof javax.xml.soap.SOAPElement && RM.equals(((javax.xml.soap.SOAPElement) part).getElementQName().getNamespaceURI()))
                    context.setProperty("MessageSourceImpl.headerPresent", Boolean.TRUE);
            List<javax.xml.rpc.handler.Handler> handlers = new ArrayList<>();
            org.ixretia.wasp.handler.HandlerRepository repository = (org.ixretia.wasp.handler.HandlerRepository)
                    org.garnetor.wasp.Context.getInstance("wasp.core.jaxrpc_handler_repository");
            org.ixretia.wasp.handler.HandlerRepository.HandlerChainRepresentation chain =
                    repository == null ? null : repository.getHandlerChain("DefaultServerHandlers");
            for (int i = 0; chain != null && i < chain.getHandlersCount(); i++)
                if ((chain.getHandler(i).getDirection() & org.ixretia.wasp.handler.WaspHandlerInfo.DIRECTION_INPUT) != 0)
                    handlers.add(chain.getHandler(i).getHandler());
            com.ixretia.wasp.webservice.ServerBookmarkImpl bookmark = new com.ixretia.wasp.webservice.ServerBookmarkImpl(service);
            bookmark.init(org.ixretia.wasp.webservice.Current.getServiceEndpointContext() == null ? null
                    : org.ixretia.wasp.webservice.Current.getServiceEndpointContext().getServiceEndpoint());
            answer = com.ixretia.wasp.webservice.ServerBookmarkImpl.handle(handlers.toArray(new javax.xml.rpc.handler.Handler[0]), context, message -> {
                org.ixretia.wasp.rpc.handler.WaspContextHolder answered = bookmark.handleInput(
                        new org.ixretia.wasp.rpc.handler.WaspContextHolder(call, context.getProperties(), message));
                return answered == null ? null : answered.getSoapMessage();
            });
        } catch (javax.xml.soap.SOAPException e) {
            fail(connection, 400, "Client", "Not a SOAP request: " + e.getMessage());
            return;
        } catch (RuntimeException e) {
            fail(connection, 500, "Server", e.toString());
            return;
        }
        Object status = org.ixretia.wasp.webservice.Current.getCallContext() == null ? null
                : org.ixretia.wasp.webservice.Current.getCallContext().getContextData().get("transport.StatusCode");
        OutputMessage out = connection.getOutputMessage();
        boolean fault;
        try {
            fault = answer != null && answer.getSOAPBody().hasFault();
        } catch (javax.xml.soap.SOAPException e) {
            throw new IOException("Cannot read the answer", e);
        }
        // a fault goes out with 500
        out.setStatusCode(status instanceof Integer ? ((Integer) status).intValue() : answer == null ? 202 : fault ? 500 : 200);
        if (answer != null) {
            try {
                write(answer, out);
            } catch (javax.xml.soap.SOAPException e) {
                throw new IOException("Cannot write the answer", e);
            }
        }
        out.close();
    }

    /** Writes the SOAP message (saved first where it changed), its MIME headers as the answer's headers. */
    private static void write(javax.xml.soap.SOAPMessage answer, OutputMessage out) throws javax.xml.soap.SOAPException, IOException {
        if (answer.saveRequired())
            answer.saveChanges();
        for (java.util.Iterator it = answer.getMimeHeaders().getAllHeaders(); it.hasNext(); ) {
            javax.xml.soap.MimeHeader h = (javax.xml.soap.MimeHeader) it.next();
            out.setStringHeader(h.getName(), h.getValue());
        }
        answer.writeTo(out);
    }

    static void fail(ServerConnection connection, int status, String code, String reason) throws IOException {
        send(connection, status, "<soap:Fault><faultcode>soap:" + code + "</faultcode><faultstring>"
                + escape(reason) + "</faultstring></soap:Fault>");
    }

    private static void send(ServerConnection connection, int status, String body) throws IOException {
        byte[] bytes = envelope(body);
        OutputMessage out = connection.getOutputMessage();
        out.setStatusCode(status);
        out.setContentType("text/xml; charset=utf-8");
        out.write(bytes);
        out.close();
    }

    private static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName())))
                return (Element) n;
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
