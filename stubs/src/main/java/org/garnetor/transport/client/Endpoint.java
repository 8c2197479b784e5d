// Stand-in for the host runtime's mutable URI, parsed from a URL or built from its parts.
package org.garnetor.transport.client;

import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import org.garnetor.transport.URI;

public class Endpoint implements URI {
    private String scheme;
    private String user;
    private String host;
    private int port;
    private String contextPath = "";
    private String path = "/";
    private String query;
    private final Map parameters = new LinkedHashMap();

    public Endpoint(String url) throws MalformedURLException {
        java.net.URI u;
        try {
            u = new java.net.URI(url);
        } catch (java.net.URISyntaxException e) {
            throw new MalformedURLException(e.getMessage());
        }
        if (u.getScheme() == null || (u.getHost() == null && !"file".equalsIgnoreCase(u.getScheme())))
            throw new MalformedURLException("Not an absolute URL: " + url);
        scheme = u.getScheme();
        user = u.getUserInfo();
        host = u.getHost();
        port = u.getPort() != -1 ? u.getPort() : defaultPort(scheme);
        path = u.getRawPath() == null || u.getRawPath().length() == 0 ? "/" : u.getRawPath();
        setQuery(u.getRawQuery());
    }

    public Endpoint(URI uri) {
        this(uri.getScheme(), uri.getUser(), uri.getHost(), uri.getPort(), uri.getContextPath(),
                uri.getPath(), uri.getQuery(), (String) null);
    }

    /** The same server and context, with another path; a relative path is taken from the base's folder. */
    public Endpoint(Endpoint base, String path) {
        this(base.scheme, base.user, base.host, base.port, base.contextPath, path == null || path.startsWith("/") ? path
                : base.path.substring(0, base.path.lastIndexOf('/') + 1) + path, null, (String) null);
    }

    public Endpoint(String scheme, String user, String host, int port, String contextPath, String path) {
        this(scheme, user, host, port, contextPath, path, null, (String) null);
    }

    public Endpoint(String scheme, String user, String host, int port, String contextPath, String path,
                    String query, String fragment) {
        this.scheme = scheme;
        this.user = user;
        this.host = host;
        this.port = port;
        this.contextPath = contextPath == null ? "" : contextPath;
        this.path = path == null ? "/" : path;
        setQuery(query);
    }

    private static int defaultPort(String scheme) {
        return "https".equalsIgnoreCase(scheme) ? 443 : 80;
    }

    public String getScheme() { return scheme; }
    public String getUser() { return user; }
    public String getHost() { return host; }
    public int getPort() { return port; }
    public String getContextPath() { return contextPath; }
    public String getPath() { return path; }
    public String getQuery() { return query; }

    public void setPath(String path) { this.path = path; }
    public void setScheme(String scheme) { this.scheme = scheme; }
    public void setHost(String host) { this.host = host; }
    public void setPort(int port) { this.port = port; }
    public void setContextPath(String contextPath) { this.contextPath = contextPath == null ? "" : contextPath; }

    /** Sets the query and the parameters it carries. */
    public void setQuery(String query) {
        this.query = query;
        if (query == null)
            return;
        for (String pair : query.split("&")) {
            if (pair.length() == 0)
                continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            String[] old = (String[]) parameters.get(name);
            String[] values = old == null ? new String[1] : java.util.Arrays.copyOf(old, old.length + 1);
            values[values.length - 1] = value;
            parameters.put(name, values);
        }
    }

    public void setParameters(String name, String[] values) {
        parameters.put(name, values);
        query = queryOf(parameters);
    }

    public void setParameter(String name, String value) {
        setParameters(name, new String[] {value});
    }

    /** The query that carries the parameters (URL-encoded), or null for none. */
    private static String queryOf(Map parameters) {
        StringBuffer q = new StringBuffer();
        for (Object o : parameters.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            String[] values = (String[]) e.getValue();
            for (int i = 0; values != null && i < values.length; i++)
                q.append(q.length() > 0 ? "&" : "").append(java.net.URLEncoder.encode((String) e.getKey(), StandardCharsets.UTF_8))
                        .append('=').append(java.net.URLEncoder.encode(values[i], StandardCharsets.UTF_8));
        }
        return q.length() == 0 ? null : q.toString();
    }

    public String getParameter(String name) {
        String[] values = (String[]) parameters.get(name);
        return values == null || values.length == 0 ? null : values[0];
    }

    public String[] getParameters(String name) {
        return (String[]) parameters.get(name);
    }

    public Map getParameters() {
        return parameters;
    }

    /** The path below the context path, with the query. */
    public String getLocation() {
        return path + (query != null ? "?" + query : "");
    }

    public String toExternalForm() {
        return scheme + "://" + (user != null ? user + "@" : "") + host + ":" + port + contextPath + getLocation();
    }

    public String toString() {
        return toExternalForm();
    }

    /**
     * A connection to this address, with the lookup properties of the call: over HTTP(S), or over
     * the server's transport registered for another scheme of the address (e.g. "tibrv").
     */
    public ClientConnection newConnection(org.garnetor.transport.TransportMethod method) throws java.io.IOException {
        return newConnection(method, null);
    }

    public ClientConnection newConnection(org.garnetor.transport.TransportMethod method, java.util.Properties properties)
            throws java.io.IOException {
        org.garnetor.transport.TransportRepository transports = (org.garnetor.transport.TransportRepository)
                org.garnetor.wasp.Context.getInstance(org.garnetor.transport.TransportRepository.class.getName());
        String[] names = transports == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                ? new String[0] : transports.getTransportNames();
        for (int i = 0; i < names.length; i++) {
            if (scheme != null && scheme.equalsIgnoreCase(transports.getScheme(names[i]))) {
                ClientConnection c = transports.getTransport(names[i]).newConnection(this, method, properties);
                if (c != null)
                    return c;
            }
        }
        return new HttpClientConnection(this, method, properties);
    }

    public boolean equals(Object o) {
        return o instanceof URI && toExternalForm().equals(((URI) o).toExternalForm());
    }

    public int hashCode() {
        return toExternalForm().hashCode();
    }
}
