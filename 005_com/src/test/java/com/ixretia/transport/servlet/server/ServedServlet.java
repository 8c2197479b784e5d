package com.ixretia.transport.servlet.server;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/** The servlet transport in Jetty at /wasp on a free loopback port, reading the server configuration given. */
public class ServedServlet implements AutoCloseable {
    private final Server server = new Server();
    /** The application's address, e.g. http://127.0.0.1:PORT/wasp */
    public final String base;

    /** hostname: the servlet's own name for its host (context parameter wasp.servlet.hostname). */
    public ServedServlet(String config, String hostname) throws Exception {
        this(config, hostname, null);
    }

    /** location: the server's folder (context parameter wasp.location), or null for none. */
    public ServedServlet(String config, String hostname, String location) throws Exception {
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/wasp");
        context.setInitParameter("wasp.servlet.context", "wasp");
        context.setInitParameter("wasp.servlet.hostname", hostname);
        context.setInitParameter("wasp.config", config);
        if (location != null)
            context.setInitParameter("wasp.location", location);
        context.addServlet(Servlet.class, "/*").setInitOrder(1);
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + connector.getLocalPort() + "/wasp";
    }

    public void close() throws Exception {
        server.stop();
    }
}
