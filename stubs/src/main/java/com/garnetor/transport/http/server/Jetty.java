// Stand-in for the host's HTTP server transport (built on the old Jetty): it listens at the
// host and port of the URI it is started with and hands each request, as a ServerConnection,
// to its ConnectionHandler; the reply is written when the handler returns. Subclasses pick
// the socket listener (createNewSocketListener).
package com.garnetor.transport.http.server;

import com.garnetor.debug.Category;
import com.mortbay.HTTP.HttpHandler;
import com.mortbay.HTTP.HttpRequest;
import com.mortbay.HTTP.HttpServer;
import com.mortbay.HTTP.SocketListener;
import com.mortbay.Util.InetAddrPort;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.garnetor.config.Configurable;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.Transport;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.TransportStartException;
import org.garnetor.transport.URI;
import org.garnetor.transport.client.ClientConnection;
import org.garnetor.transport.client.Endpoint;
import org.garnetor.transport.server.ConnectionHandler;
import org.garnetor.transport.server.ServerConnection;

public class Jetty implements Transport, VetoableChangeListener {
    protected Category log = Category.getCategory("com.garnetor.transport.http.server");
    protected SocketListener socketListener;
    protected HttpServer server;
    protected Configurable config;
    private ConnectionHandler handler;
    private URI endpoint;

    public void load(Configurable config) {
        this.config = config;
    }

    protected void createNewSocketListener() {
        try {
            socketListener = new SocketListener();
        } catch (IOException e) {
            throw new org.garnetor.util.RuntimeWrappedException(e);
        }
    }

    public void start(URI endpoint) throws TransportStartException {
        this.endpoint = endpoint;
        createNewSocketListener();
        try {
            socketListener.setAddress(new InetAddrPort(endpoint.getHost(), endpoint.getPort()));
            socketListener.setHandler(new HttpHandler() {
                public void handle(HttpRequest request, Socket socket, OutputStream out) throws IOException {
                    dispatch(request, socket, out);
                }
            });
            socketListener.start();
        } catch (Exception e) {
            throw new TransportStartException(e);
        }
        server = new HttpServer();
        server.setStarted(true);
        log.info("Listening at " + endpoint.getScheme() + "://" + endpoint.getHost() + ":" + getPort());
    }

    /** The port listened on, or -1 when not started. */
    public int getPort() {
        return socketListener == null ? -1 : socketListener.getPort();
    }

    public void stop() {
        if (socketListener != null)
            socketListener.stop();
        if (server != null)
            server.setStarted(false);
    }

    public boolean isStarted() {
        return server != null && server.isStarted();
    }

    public ConnectionHandler setHandler(ConnectionHandler handler) {
        ConnectionHandler old = this.handler;
        this.handler = handler;
        return old;
    }

    public Set getMethods() {
        Set s = new HashSet();
        s.add(TransportMethod.GET);
        s.add(TransportMethod.POST);
        return s;
    }

    public ClientConnection newConnection(URI endpoint, TransportMethod method, Map properties) {
        throw new UnsupportedOperationException("A server transport opens no connections");
    }

    public int getType() {
        return SERVER;
    }

    public String getLocalPath(URI uri) {
        return endpoint != null && endpoint.getScheme().equalsIgnoreCase(uri.getScheme())
                && uri.getPort() == getPort() ? uri.getPath() : null;
    }

    public Endpoint[] getAbsolutePath(String path) throws MalformedURLException {
        return new Endpoint[] {new Endpoint(new Endpoint(endpoint.getScheme(), null, endpoint.getHost(), getPort(), "", "/"), path)};
    }

    public void vetoableChange(PropertyChangeEvent event) throws PropertyVetoException {
        log.debug("Change of " + event.getPropertyName() + " takes effect at the next start");
    }

    private void dispatch(HttpRequest request, Socket socket, OutputStream out) throws IOException {
        Connection c = new Connection(request, socket);
        try {
            TransportMethod m = TransportMethod.fromString(request.getMethod());
            if (handler == null || m == null)
                c.response.setStatusCode(handler == null ? 503 : 405);
            else if (m == TransportMethod.GET)
                handler.handleGet(c);
            else if (m == TransportMethod.POST)
                handler.handlePost(c);
            else if (m == TransportMethod.PUT)
                handler.handlePut(c);
            else
                handler.handleDelete(c);
            c.getOutputMessage().close();   // a wrapping message (e.g. sealing) writes what it keeps
        } catch (RuntimeException e) {
            log.error("Request failed", e);
            c.response.setStatusCode(500);
        }
        c.response.writeTo(out);
    }

    /** One request as a server connection. */
    class Connection implements ServerConnection {
        private final HttpRequest request;
        private final Socket socket;
        private final Endpoint uri;
        private InputMessage input;
        private OutputMessage output;
        final Response response = new Response();

        Connection(HttpRequest request, Socket socket) {
            this.request = request;
            this.socket = socket;
            this.uri = new Endpoint(endpoint.getScheme(), null, endpoint.getHost(), getPort(), "",
                    request.getPath(), request.getQuery(), null);
            this.input = new Request(request);
            this.output = response;
        }

        public URI getURI() { return uri; }
        public InputMessage getInputMessage() { return input; }
        public void setInputMessage(InputMessage m) { input = m; }
        public OutputMessage getOutputMessage() { return output; }
        public void setOutputMessage(OutputMessage m) { output = m; }
        public String getClientAddress() { return socket.getInetAddress().getHostAddress(); }
        public TransportMethod getMethod() { return TransportMethod.fromString(request.getMethod()); }
    }

    static class Request extends InputMessage {
        private final HttpRequest request;
        private final ByteArrayInputStream body;

        Request(HttpRequest request) {
            this.request = request;
            this.body = new ByteArrayInputStream(request.getContent());
        }

        public int getStatusCode() { return 200; }
        public Set getHeaderNames() { return request.getFieldNames(); }
        public String getStringHeader(String name) { return request.getField(name); }
        public String getContentType() { return request.getField("Content-Type"); }
        public int read() { return body.read(); }
        public int read(byte[] b, int off, int len) { return body.read(b, off, len); }
        public int available() { return body.available(); }
    }

    /** The reply, kept until the handler returns. */
    static class Response extends OutputMessage {
        private int status = 200;
        private final Map headers = new LinkedHashMap();
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();

        public void setStatusCode(int code) { status = code; }
        public void setStringHeader(String name, String value) { headers.put(name, value); }
        public void write(int b) { body.write(b); }
        public void write(byte[] b, int off, int len) { body.write(b, off, len); }

        void writeTo(OutputStream out) throws IOException {
            StringBuffer sb = new StringBuffer("HTTP/1.1 ").append(status).append(status < 300 ? " OK" : " Error").append("\r\n");
            headers.remove("Content-Length");
            for (Object o : headers.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                if (e.getValue() != null)
                    sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            }
            sb.append("Content-Length: ").append(body.size()).append("\r\nConnection: close\r\n\r\n");
            out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
            body.writeTo(out);
            out.flush();
        }
    }
}
