/*
 * Runs the web application from "005_com/src/main/webapp" in an embedded Jetty server under
 * "/wasp" on a free loopback port, and gives tests a plain HTTP client for talking to it. The
 * constructor writes an override descriptor that sets the wasp.config context parameter to the
 * given configuration name, so each test class can serve its own server configuration. close stops
 * Jetty and clears the port system property that the constructor set.
 */
package com.ixretia.wasp.management.console.web.task;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/** The web application as web.xml deploys it (started as the README says, on a free loopback port), reading the server configuration given. */
public class ServedConsole implements AutoCloseable {
    private final Server server = new Server();
    /** The application's address, e.g. http://127.0.0.1:PORT/wasp */
    public final String base;

    public ServedConsole(String config) throws Exception {
        int port;
        // Binds port 0 on loopback to learn a free port number, then releases the socket so Jetty
        // can bind that number.
        try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        // Also published as the jetty.http.port system property, which close clears again.
        System.setProperty("jetty.http.port", String.valueOf(port));
        // Applied after web.xml, this override descriptor adds only the wasp.config context
        // parameter.
        Path override = Files.createTempFile("web", ".xml");
        Files.writeString(override, "<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\"><context-param>"
                + "<param-name>wasp.config</param-name><param-value>" + config + "</param-value></context-param></web-app>");
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        WebAppContext webapp = new WebAppContext("005_com/src/main/webapp", "/wasp");
        // Parent-first class loading makes the webapp load classes from the test's class path
        // before its own.
        webapp.setParentLoaderPriority(true);
        webapp.addOverrideDescriptor(override.toString());
        server.setHandler(webapp);
        server.start();
        base = "http://127.0.0.1:" + port + "/wasp";
    }

    /** Sends the request (a GET when body is null) and waits at most the time given for the answer: its status and its body's bytes. */
    public static Object[] send(String url, String contentType, byte[] body, String soapAction, int millis) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The limit applies to reading the answer, which is where a held request waits.
        c.setReadTimeout(millis);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            if (soapAction != null)
                c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int status = c.getResponseCode();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // From status 400 upward the body comes from the error stream, which can be null; the
        // returned body is then empty.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            if (in != null)
                in.transferTo(buf);
        }
        // Returned as {Integer status, byte[] body}; callers cast index 1 to byte[].
        return new Object[] {status, buf.toByteArray()};
    }

    public static String get(String url) throws Exception {
        // A GET with a 60-second read limit, decoded as UTF-8 whatever the status, so error pages
        // come back as text as well.
        return new String((byte[]) send(url, null, null, null, 60000)[1], StandardCharsets.UTF_8);
    }

    public void close() throws Exception {
        server.stop();
        System.clearProperty("jetty.http.port");
    }
}
