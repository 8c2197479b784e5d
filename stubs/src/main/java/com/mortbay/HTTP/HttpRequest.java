// Stand-in for the old Jetty (com.mortbay, Jetty <= 3): one HTTP request read from a socket
// (request line, headers, body).
package com.mortbay.HTTP;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {
    private String method;
    private String path;
    private String query;
    private final Map headers = new LinkedHashMap();   // lower-case name -> value
    private byte[] content = new byte[0];

    /** Reads a request; null when the peer closed the connection before one came. */
    static HttpRequest read(InputStream in) throws IOException {
        String line = readLine(in);
        if (line == null || line.length() == 0)
            return null;
        String[] parts = line.split(" ");
        if (parts.length < 2)
            throw new IOException("Bad request line: " + line);
        HttpRequest r = new HttpRequest();
        r.method = parts[0];
        int q = parts[1].indexOf('?');
        r.path = q < 0 ? parts[1] : parts[1].substring(0, q);
        r.query = q < 0 ? null : parts[1].substring(q + 1);
        while ((line = readLine(in)) != null && line.length() > 0) {
            int c = line.indexOf(':');
            if (c > 0)
                r.headers.put(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
        }
        // Only a Content-Length body is read in this stub; a chunked body is not decoded and is
        // left unread. Jetty decodes chunked request bodies.
        String length = (String) r.headers.get("content-length");
        if (length != null) {
            int n = Integer.parseInt(length.trim());
            r.content = in.readNBytes(n);
            if (r.content.length != n)
                throw new IOException("Request body cut short");
        }
        return r;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n')
            if (c != '\r')
                b.write(c);
        return c < 0 && b.size() == 0 ? null : b.toString("ISO-8859-1");
    }

    public String getMethod() { return method; }
    public String getPath() { return path; }
    public String getQuery() { return query; }
    public String getField(String name) { return (String) headers.get(name.toLowerCase()); }
    public java.util.Set getFieldNames() { return headers.keySet(); }
    public byte[] getContent() { return content; }
}
