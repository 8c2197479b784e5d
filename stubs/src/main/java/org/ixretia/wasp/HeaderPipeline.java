// Stand-in for the host server runtime's SOAP header pipeline: around the dispatch of a SOAP
// request, the server's header processors (configuration entries <headerProcessor class="..."/>,
// in order) read the request's headers, and write theirs into a successful answer. A processor
// that refuses the request answers it with a SOAP fault.
package org.ixretia.wasp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.server.ServerConnection;
import org.garnetor.xmlrpc.Message;
import org.garnetor.xmlrpc.header.HeaderProcessingException;
import org.garnetor.xmlrpc.header.HeaderProcessor;
import org.w3c.dom.Document;

final class HeaderPipeline {
    static final List<HeaderProcessor> processors = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** set while the dispatch runs inside the pipeline */
    private static final ThreadLocal<Boolean> inside = new ThreadLocal<>();

    private HeaderPipeline() {
    }

    static boolean handles() {
        return !processors.isEmpty() && inside.get() == null;
    }

    static void invoke(Object service, ServerConnection connection) throws IOException {
        final InputMessage in = connection.getInputMessage();
        final ByteArrayInputStream body;
        try (in) {   // read whole and closed, as the parse of the plain dispatch does (its wrappers finish)
            body = new ByteArrayInputStream(in.readAllBytes());
        } catch (IOException e) {
            ServiceDispatcher.fail(connection, 400, "Client", "Not a SOAP request: " + e.getMessage());
            return;
        }
        org.ixretia.wasp.webservice.CallContext call = org.ixretia.wasp.webservice.Current.getCallContext();
        Map data = call == null ? null : call.getContextData();
        Document request = parse(body);
        body.reset();
        try {
            if (request != null)   // what is not XML the dispatch refuses
                for (HeaderProcessor p : processors)
                    p.processInput(new Message(request, data));
        } catch (HeaderProcessingException e) {
            ServiceDispatcher.fail(connection, 500, "Client", e.getMessage());
            return;
        }
        final OutputMessage out = connection.getOutputMessage();
        final int[] status = {200};
        final Map<String, String> headers = new LinkedHashMap<>();
        final ByteArrayOutputStream answer = new ByteArrayOutputStream();
        connection.setInputMessage(new InputMessage() {
            public int getStatusCode() throws IOException { return in.getStatusCode(); }
            public Set getHeaderNames() throws IOException { return in.getHeaderNames(); }
            public String getStringHeader(String name) throws IOException { return in.getStringHeader(name); }
            public int read() { return body.read(); }
            public int read(byte[] b, int off, int len) { return body.read(b, off, len); }
        });
        connection.setOutputMessage(new OutputMessage() {
            public void setStatusCode(int code) { status[0] = code; }
            public void setStringHeader(String name, String value) { headers.put(name, value); }
            public void write(int b) { answer.write(b); }
            public void write(byte[] b, int off, int len) { answer.write(b, off, len); }
        });
        inside.set(Boolean.TRUE);
        try {
            ServiceDispatcher.invoke(service, connection);
        } finally {
            inside.remove();
            connection.setInputMessage(in);
            connection.setOutputMessage(out);
        }
        byte[] bytes = answer.toByteArray();
        Document reply = status[0] == 200 ? parse(new ByteArrayInputStream(bytes)) : null;
        if (reply != null) {
            try {
                for (HeaderProcessor p : processors)
                    p.processOutput(new Message(reply, data));
                java.io.StringWriter w = new java.io.StringWriter();
                javax.xml.transform.TransformerFactory.newInstance().newTransformer().transform(
                        new javax.xml.transform.dom.DOMSource(reply), new javax.xml.transform.stream.StreamResult(w));
                bytes = w.toString().getBytes(StandardCharsets.UTF_8);
            } catch (HeaderProcessingException e) {
                ServiceDispatcher.fail(connection, 500, "Server", e.getMessage());
                return;
            } catch (javax.xml.transform.TransformerException e) {
                throw new IOException("Cannot write the answer", e);
            }
        }
        out.setStatusCode(status[0]);
        for (Map.Entry<String, String> h : headers.entrySet())
            out.setStringHeader(h.getKey(), h.getValue());
        out.write(bytes);
        out.close();
    }

    /** The SOAP envelope, or null for what is not XML. */
    private static Document parse(ByteArrayInputStream data) {
        try {
            return SoapMapping.parse(data);
        } catch (Exception e) {
            return null;
        }
    }
}
