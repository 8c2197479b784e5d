// Stand-in for the host server runtime's web-service dispatch: a SOAP request's body element
// names the public method of the published object, its child elements are the arguments in
// order, and the answer is a SOAP envelope holding the return value (or a SOAP fault).
package org.ixretia.wasp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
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

    static void invoke(Object service, ServerConnection connection) throws IOException {
        if (connection.getMethod() != TransportMethod.POST) {
            fail(connection, 405, "Client", "A SOAP service takes POST");
            return;
        }
        Element call;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document d = f.newDocumentBuilder().parse(connection.getInputMessage());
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
        Method method = null;
        for (Method candidate : service.getClass().getMethods())
            if (candidate.getName().equals(operation) && candidate.getParameterCount() == args.size()
                    && candidate.getDeclaringClass() != Object.class)
                method = candidate;
        if (method == null) {
            fail(connection, 500, "Client", "No operation " + operation + " with " + args.size() + " arguments");
            return;
        }
        Object result;
        try {
            Object[] values = new Object[args.size()];
            for (int i = 0; i < values.length; i++)
                values[i] = value(args.get(i), method.getParameterTypes()[i]);
            result = method.invoke(service, values);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            fail(connection, 500, "Server", cause.getClass().getName() + ": " + cause.getMessage());
            return;
        } catch (Exception e) {
            fail(connection, 500, "Client", "Bad arguments for " + operation + ": " + e);
            return;
        }
        StringBuilder out = new StringBuilder("<ns:").append(operation).append("Response xmlns:ns=\"")
                .append(call.getNamespaceURI() == null ? "" : escape(call.getNamespaceURI())).append("\">");
        if (method.getReturnType() != void.class)
            write(out, "return", result);
        out.append("</ns:").append(operation).append("Response>");
        send(connection, 200, out.toString());
    }

    /**
     * A JAXM listener's request: the SOAP message goes to onMessage and its answer comes back,
     * with the status the call put as "transport.StatusCode" (else 200, or 202 for no answer).
     */
    static void message(javax.xml.messaging.ReqRespListener service, ServerConnection connection) throws IOException {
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
                    .createMessage(headers, connection.getInputMessage());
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
        out.setStatusCode(status instanceof Integer ? ((Integer) status).intValue() : answer == null ? 202 : 200);
        if (answer != null) {
            try {
                if (answer.saveRequired())
                    answer.saveChanges();
                for (java.util.Iterator it = answer.getMimeHeaders().getAllHeaders(); it.hasNext(); ) {
                    javax.xml.soap.MimeHeader h = (javax.xml.soap.MimeHeader) it.next();
                    out.setStringHeader(h.getName(), h.getValue());
                }
                answer.writeTo(out);
            } catch (javax.xml.soap.SOAPException e) {
                throw new IOException("Cannot write the answer", e);
            }
        }
        out.close();
    }

    static void fail(ServerConnection connection, int status, String code, String reason) throws IOException {
        send(connection, status, "<soap:Fault><faultcode>soap:" + code + "</faultcode><faultstring>"
                + escape(reason) + "</faultstring></soap:Fault>");
    }

    private static void send(ServerConnection connection, int status, String body) throws IOException {
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        OutputMessage out = connection.getOutputMessage();
        out.setStatusCode(status);
        out.setContentType("text/xml; charset=utf-8");
        out.write(bytes);
        out.close();
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName())))
                return (Element) n;
        return null;
    }

    private static Object value(Element e, Class type) {
        if ("true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil")))
            return null;
        if (type == byte[].class)
            return java.util.Base64.getMimeDecoder().decode(e.getTextContent().trim());
        if (type.isArray()) {
            List<Element> items = new ArrayList<>();
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
                if (n.getNodeType() == Node.ELEMENT_NODE)
                    items.add((Element) n);
            Object array = Array.newInstance(type.getComponentType(), items.size());
            for (int i = 0; i < items.size(); i++)
                Array.set(array, i, value(items.get(i), type.getComponentType()));
            return array;
        }
        String s = e.getTextContent().trim();
        if (type == String.class || type == Object.class) return e.getTextContent();
        if (type == int.class || type == Integer.class) return Integer.valueOf(s);
        if (type == long.class || type == Long.class) return Long.valueOf(s);
        if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(s);
        if (type == double.class || type == Double.class) return Double.valueOf(s);
        if (type == float.class || type == Float.class) return Float.valueOf(s);
        if (type == short.class || type == Short.class) return Short.valueOf(s);
        if (type == Element.class || type == Node.class) {
            // an XML argument: the element it holds
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
                if (n.getNodeType() == Node.ELEMENT_NODE)
                    return n;
            return null;
        }
        if (!type.isPrimitive() && !type.isInterface() && !type.getName().startsWith("java.")) {
            // a structure: each child element sets the public field of its name
            try {
                Object value = type.getConstructor().newInstance();
                for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n.getNodeType() != Node.ELEMENT_NODE)
                        continue;
                    java.lang.reflect.Field f = type.getField(n.getLocalName() != null ? n.getLocalName() : n.getNodeName());
                    f.set(value, value((Element) n, f.getType()));
                }
                return value;
            } catch (ReflectiveOperationException x) {
                throw new IllegalArgumentException("Cannot read a " + type.getName() + ": " + x);
            }
        }
        throw new IllegalArgumentException("Cannot read a " + type.getName());
    }

    private static void write(StringBuilder out, String name, Object value) {
        if (value == null) {
            out.append('<').append(name).append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:nil=\"true\"/>");
        } else if (value instanceof byte[]) {
            out.append('<').append(name).append('>')
                    .append(java.util.Base64.getEncoder().encodeToString((byte[]) value)).append("</").append(name).append('>');
        } else if (value.getClass().isArray()) {
            out.append('<').append(name).append('>');
            for (int i = 0; i < Array.getLength(value); i++)
                write(out, "item", Array.get(value, i));
            out.append("</").append(name).append('>');
        } else if (value instanceof Node) {
            out.append('<').append(name).append('>').append(xml((Node) value)).append("</").append(name).append('>');
        } else if (value.getClass().getName().startsWith("java.") || value.getClass().isEnum()) {
            out.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
        } else {
            // a structure: its public fields, each an element of its name
            out.append('<').append(name).append('>');
            for (java.lang.reflect.Field f : value.getClass().getFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()))
                    continue;
                try {
                    write(out, f.getName(), f.get(value));
                } catch (IllegalAccessException e) {
                    // a public field is readable
                }
            }
            out.append("</").append(name).append('>');
        }
    }

    private static String xml(Node node) {
        try {
            javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
            java.io.StringWriter w = new java.io.StringWriter();
            t.transform(new javax.xml.transform.dom.DOMSource(node), new javax.xml.transform.stream.StreamResult(w));
            return w.toString();
        } catch (javax.xml.transform.TransformerException x) {
            throw new IllegalArgumentException("Cannot write " + node, x);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
