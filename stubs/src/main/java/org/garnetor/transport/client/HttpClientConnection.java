// Stand-in for the host's HTTP(S) client transport: the request is kept until its output
// message is closed (or the input is first read), then sent with HttpURLConnection; the input
// message is the reply, read whole. The lookup properties "http.basicUserName"/"http.basicPassword" give
// HTTP Basic credentials.
package org.garnetor.transport.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.URI;

public class HttpClientConnection implements ClientConnection {
    private final Endpoint endpoint;
    private final TransportMethod method;
    private final Properties properties;
    private InputMessage input = new Reply();
    private OutputMessage output = new Request();
    private final Map requestHeaders = new LinkedHashMap();
    private final ByteArrayOutputStream requestBody = new ByteArrayOutputStream();
    private HttpURLConnection http;

    public HttpClientConnection(Endpoint endpoint, TransportMethod method, Properties properties) {
        this.endpoint = endpoint;
        this.method = method;
        this.properties = properties;
    }

    public URI getURI() { return endpoint; }
    public TransportMethod getMethod() { return method; }
    public InputMessage getInputMessage() { return input; }
    public void setInputMessage(InputMessage m) { input = m; }
    public OutputMessage getOutputMessage() { return output; }
    public void setOutputMessage(OutputMessage m) { output = m; }

    private synchronized HttpURLConnection send() throws IOException {
        if (http != null)
            return http;
        http = (HttpURLConnection) new URL(endpoint.toExternalForm()).openConnection();
        http.setRequestMethod(method.toString());
        String user = properties == null ? null : properties.getProperty("http.basicUserName");
        if (user != null)
            http.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(
                    (user + ":" + properties.getProperty("http.basicPassword", "")).getBytes(StandardCharsets.UTF_8)));
        for (Object o : requestHeaders.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            http.setRequestProperty((String) e.getKey(), (String) e.getValue());
        }
        if (method == TransportMethod.POST || method == TransportMethod.PUT) {
            http.setDoOutput(true);
            http.getOutputStream().write(requestBody.toByteArray());
            http.getOutputStream().close();
        }
        return http;
    }

    class Request extends com.garnetor.transport.http.client.HttpRequest {
        public void setStatusCode(int code) {
        }
        public Endpoint getEndpoint() { return endpoint; }
        public void setStringHeader(String name, String value) { requestHeaders.put(name, value); }
        public void write(int b) { requestBody.write(b); }
        public void write(byte[] b, int off, int len) { requestBody.write(b, off, len); }
        public void close() throws IOException { send(); }
    }

    class Reply extends InputMessage {
        private InputStream body;

        private InputStream body() throws IOException {
            if (body == null) {
                HttpURLConnection h = send();
                InputStream in = h.getResponseCode() >= 400 ? h.getErrorStream() : h.getInputStream();
                body = new java.io.ByteArrayInputStream(in == null ? new byte[0] : in.readAllBytes());
            }
            return body;
        }

        public int getStatusCode() throws IOException { return send().getResponseCode(); }
        public Set getHeaderNames() throws IOException {
            Set s = new TreeSet(String.CASE_INSENSITIVE_ORDER);
            for (Object k : send().getHeaderFields().keySet())
                if (k != null)
                    s.add(k);
            return s;
        }
        public String getStringHeader(String name) throws IOException { return send().getHeaderField(name); }
        public String getContentType() throws IOException { return send().getContentType(); }
        public int read() throws IOException { return body().read(); }
        public int read(byte[] b, int off, int len) throws IOException { return body().read(b, off, len); }
        public int available() throws IOException { return body().available(); }
        public void close() throws IOException { body().close(); }
    }
}
