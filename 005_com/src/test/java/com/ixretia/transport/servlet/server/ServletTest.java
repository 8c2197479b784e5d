/*
 * Runs the servlet transport inside Jetty in two ways. The first is a full web application from
 * the shipped webapp folder, serving real HTTP requests. The second is a bare Servlet.init call
 * with a bad context parameter. The static call helper posts a text/xml body over
 * HttpURLConnection and is also used by ShippedServerTest. The first test also checks that
 * stopping Jetty shuts the server down again.
 */
package com.ixretia.transport.servlet.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.webapp.WebAppContext;
import org.ixretia.wasp.Wasp;
import org.junit.jupiter.api.Test;

class ServletTest {

    /** A published object the server calls for a SOAP request. */
    public static class Greeter {
        public String greet(String name, int times) {
            // Repeats the name with a space after each copy and trims the last space: greet("hi",
            // 2) gives "hi hi", and a times of 0 gives an empty string.
            return (name + " ").repeat(times).trim();
        }
    }

    /** The answer to the body posted to the url, with the Authorization header given (none when null); its status in status[0]. */
    static String call(String url, String body, int[] status, String authorization) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml");
        if (authorization != null)
            c.setRequestProperty("Authorization", authorization);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        status[0] = c.getResponseCode();
        // HttpURLConnection throws from getInputStream on 4xx and 5xx answers, so those are read
        // from the error stream instead. That stream can be null when there is no body, hence the
        // check below.
        InputStream in = status[0] < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null)
            in.transferTo(buf);
        return buf.toString(StandardCharsets.UTF_8);
    }

    @Test
    void servletDeployedByWebXmlServesRequestsThroughWasp() throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port, which is read back from the connector after
        // start.
        connector.setPort(0);
        server.addConnector(connector);
        WebAppContext webapp = new WebAppContext("005_com/src/main/webapp", "/wasp");
        // Parent-first class loading makes the webapp use the test classpath's classes, so the
        // Wasp it initializes is the same one the test queries.
        webapp.setParentLoaderPriority(true);
        server.setHandler(webapp);
        server.start();
        try {
            // Starting Jetty already ran the servlet's init through the web application, which
            // initialized the server.
            assertTrue(Wasp.isInitialized());
            String base = "http://127.0.0.1:" + connector.getLocalPort() + "/wasp";
            int[] status = new int[1];
            // A path with no published service is answered 404, with a body that names the path.
            String answer = call(base + "/nowhere", "<x/>", status, null);
            assertEquals(404, status[0]);
            assertTrue(answer.contains("No service at /nowhere"), answer);

            // the shipped configuration loaded its modules and published the admin and ping services
            assertTrue(com.ixretia.wasp.admin.snmp.SnmpModule.isInitialized());
            assertTrue(Wasp.getServices().containsKey("/mgmt/AdminService"));
            answer = call(base + "/ping", "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><p:isAlive xmlns:p=\"urn:p\"/></soap:Body></soap:Envelope>", status, null);
            assertEquals(200, status[0]);
            assertTrue(answer.contains("<return>true</return>"), answer);

            // Publishing on the running server makes /greeter servable without restarting Jetty;
            // the reply must carry greet("hi", 2).
            Wasp.publish("/greeter", new Greeter());
            answer = call(base + "/greeter", "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><g:greet xmlns:g=\"urn:g\"><name>hi</name><times>2</times></g:greet></soap:Body>"
                    + "</soap:Envelope>", status, null);
            assertEquals(200, status[0]);
            assertTrue(answer.contains("<return>hi hi</return>"), answer);
        } finally {
            server.stop();
        }
        // Stopping Jetty destroys the servlet, which must take the server down with it.
        assertTrue(!Wasp.isInitialized());
    }

    @Test
    void httpPortThatIsNotANumberFailsInit() {
        ServletContextHandler handler = new ServletContextHandler();
        handler.setInitParameter("wasp.servlet.context", "wasp");
        // A non-numeric port must make init fail before the server is initialized, with the exact
        // message checked below.
        handler.setInitParameter("wasp.servlet.httpport", "eighty");
        ServletContext context = handler.getServletContext();
        // A minimal ServletConfig with no servlet init parameters, so only the context parameters
        // set on the handler reach the servlet.
        ServletConfig config = new ServletConfig() {
            public String getServletName() { return "wasp"; }
            public ServletContext getServletContext() { return context; }
            public String getInitParameter(String name) { return null; }
            public Enumeration<String> getInitParameterNames() { return java.util.Collections.emptyEnumeration(); }
        };
        ServletException e = assertThrows(ServletException.class, () -> new Servlet().init(config));
        assertEquals("Can't convert 'wasp.servlet.httpport=eighty' to int!", e.getMessage());
        assertTrue(!Wasp.isInitialized());
    }
}
