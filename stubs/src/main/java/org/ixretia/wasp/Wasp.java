// Stand-in for the host server runtime: it reads the server configuration, loads the modules
// it names, publishes its services and interceptors, and serves the requests that a server
// transport hands to its ConnectionHandler.
//
// The configuration (property "wasp.config": a file, or a class-path resource; by default the
// resource wasp-server.xml; with the property "wasp.location", the server's folder, a resource is
// kept there as a file on the first start and changes are written to it) is one XML document
// whose root is <config name="main">. In it:
//   <instance key="NAME" class="CLASS"/>   the class made for Context.getInstance(NAME)
//   <module class="CLASS" .../>            a module; its element is its configuration section
//   <interceptor class="CLASS" .../>       a transport interceptor of the server's chain
//   <service path="/PATH" class="CLASS"/>  a service published at that path once the modules
//                                          started (its ServiceInstance and ServiceBinding
//                                          sections are added when missing)
//   <headerProcessor class="CLASS"/>       a SOAP header processor of the server's dispatch
//   <transport name="N" className="CLASS" scheme="S" port="P" [host="H"] .../>
//                                          a server transport (one with a port), loaded with its element as its
//                                          section and started at S://H:P/ (H: localhost) once
//                                          the modules are initialised
//   any other element                      a configuration section <type name="...">
// Modules are loaded in the order written, then initialised in that order, and destroyed in
// the opposite order.
package org.ixretia.wasp;

import com.garnetor.config.xml.XMLConfigurable;
import com.garnetor.config.xml.XMLConfigurator;
import com.ixretia.wasp.monitoring.events.LogEventServerStart;
import com.ixretia.wasp.monitoring.events.WaspLogEvent;
import com.ixretia.wasp.webservice.CallContextImpl;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.garnetor.config.IConfigurator;
import org.garnetor.transport.TransportRepository;
import org.garnetor.transport.server.ConnectionHandler;
import org.garnetor.transport.server.ServerConnection;
import org.garnetor.wasp.Context;
import org.garnetor.wasp.Module;
import org.garnetor.wasp.WaspInternalException;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.StopProcessingException;
import org.garnetor.wasp.interceptor.TransportInterceptor;
import org.ixretia.monitoring.EventManager;
import org.ixretia.wasp.webservice.Current;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class Wasp {
    public static final String SERVER_STOPPED_EVENT = "WSP4002";
    /** where the configuration publishes the security session manager */
    public static final String SESSION_MANAGER_PATH = "/security/SessionManager";

    private static Map properties;
    /** true once every module has been initialised */
    private static boolean started;
    private static XMLConfigurator configurator;
    private static final List modules = new ArrayList();
    /** the server transports the configuration names, in order, with the address each starts at */
    private static final Map<org.garnetor.transport.Transport, String> serverTransports = new LinkedHashMap<>();
    private static final InterceptorChain interceptors = new InterceptorChain();
    private static final Map services = new LinkedHashMap();
    private static final ConnectionHandler handler = new ServerHandler();

    /**
     * The server's own service instance: its resources are those beside its configuration (a
     * file's folder, or the class-path folder of a resource); one that is not there is reported.
     */
    private static final org.ixretia.wasp.webservice.ServiceInstance SERVER_INSTANCE =
            new com.ixretia.wasp.webservice.ServiceInstanceImpl("{}/", null) {
                public String getResource(String name) {
                    String folder = configurator.getReferenceLocation();
                    try {
                        java.net.URL url = new java.net.URL(new java.net.URL(folder.endsWith("/") ? folder : folder + "/"), name);
                        url.openStream().close();
                        return url.toString();
                    } catch (IOException e) {
                        com.garnetor.debug.Category.getCategory(Wasp.class.getName()).warn(
                                "The server has no resource " + name + " (in " + folder + ")");
                        return null;
                    }
                }
            };

    private Wasp() {
    }

    public static synchronized boolean isInitialized() {
        return properties != null;
    }

    /** Whether the server has finished its start (its modules are initialized). */
    public static synchronized boolean isStarted() {
        return started;
    }

    /** Starts the server once; a second call while it runs does nothing. */
    public static synchronized void init(Map props) throws WaspInternalException {
        if (properties != null)
            return;
        properties = Collections.unmodifiableMap(new HashMap(props));
        try {
            configurator = new XMLConfigurator();
            Map location = new HashMap();
            String config = (String) props.get("wasp.config");
            location.put("wasp.config.location", config != null ? config : "wasp-server.xml");
            if (props.get("wasp.location") != null)
                location.put("wasp.location", props.get("wasp.location"));
            else if (config != null && new File(config).isFile())
                location.put("wasp.location", new File(config).getAbsoluteFile().getParent());
            configurator.init(location);
            Context.register(IConfigurator.class.getName(), configurator);
            TransportRepository transports = new TransportRepository();
            transports.setServerHandler(handler);
            Context.register(TransportRepository.class.getName(), transports);
            Context.register(Wasp.class.getName(), handler);

            List<Element> configured = new ArrayList<>();
            for (Element e : entries()) {
                String kind = e.getNodeName();
                if (kind.equals("instance")) {
                    Context.registerImplementation(e.getAttribute("key"), e.getAttribute("class"));
                } else if (kind.equals("module")) {
                    Module module = (Module) create(e);
                    module.load(section(e));
                    modules.add(module);
                } else if (kind.equals("transport") && e.hasAttribute("className") && e.hasAttribute("port")) {
                    org.garnetor.transport.Transport transport = (org.garnetor.transport.Transport)
                            Class.forName(e.getAttribute("className")).getConstructor().newInstance();
                    transport.load(section(e));
                    String scheme = e.hasAttribute("scheme") ? e.getAttribute("scheme") : e.getAttribute("name");
                    transports.addTransport(e.getAttribute("name"), scheme, transport);
                    serverTransports.put(transport, scheme + "://" + (e.hasAttribute("host") ? e.getAttribute("host") : "localhost")
                            + ":" + e.getAttribute("port") + "/");
                } else if (kind.equals("interceptor")) {
                    TransportInterceptor interceptor = (TransportInterceptor) create(e);
                    // loaded on the server side, in the context of the server's own instance
                    Current.setProcessingType(2);
                    Current.setServiceInstanceContext(() -> SERVER_INSTANCE);
                    try {
                        interceptor.load(section(e));
                    } finally {
                        Current.setServiceInstanceContext(null);
                        Current.setProcessingType(0);
                    }
                    interceptors.add(interceptor);
                } else if (kind.equals("headerProcessor")) {
                    HeaderPipeline.processors.add((org.garnetor.xmlrpc.header.HeaderProcessor) create(e));
                } else if (kind.equals("service")) {
                    configured.add(e);
                }
            }
            for (int i = 0; i < modules.size(); i++)
                ((Module) modules.get(i)).init();
            // the configured services are published as runtime ones (the modules' publish
            // listeners are told), each with its instance and binding sections
            section("InterceptorChain", "serverTransportInterceptors");
            for (Element e : configured) {
                String path = e.getAttribute("path");
                section("ServiceInstance", "{}" + path);
                Element binding = section("ServiceBinding", path);
                if (!binding.hasAttribute("serviceClassRef"))
                    binding.setAttribute("serviceClassRef", "{}" + path);
                org.ixretia.wasp.webservice.Registry.publish(path, create(e));
            }
            for (Map.Entry<org.garnetor.transport.Transport, String> t : serverTransports.entrySet())
                t.getKey().start(new org.garnetor.transport.client.Endpoint(t.getValue()));
        } catch (WaspInternalException e) {
            destroy();
            throw e;
        } catch (Exception e) {
            destroy();
            throw new WaspInternalException("Cannot start the server: " + e, e);
        }
        started = true;
        // the package repository installs the packages kept in the server's folder again (their
        // instances are initialised as they are made, before the start event)
        Object packages = Context.getInstance("org.ixretia.wasp.admin.PackageRepository");
        try {
            if (packages != null)
                packages.getClass().getMethod("installKeptPackages").invoke(packages);
        } catch (ReflectiveOperationException e) {
            throw new WaspInternalException("Cannot install the kept packages: " + e, e);
        }
        if (!"yes".equals(props.get("start.event.delayed")))
            EventManager.fireEvent(new LogEventServerStart());
    }

    /** Stops the modules in the opposite order and forgets the server's state. */
    public static synchronized void destroy() {
        if (properties == null)
            return;
        if (started)
            EventManager.fireEvent(new WaspLogEvent(SERVER_STOPPED_EVENT));
        started = false;
        for (int i = modules.size() - 1; i >= 0; i--) {
            try {
                ((Module) modules.get(i)).destroy();
            } catch (RuntimeException e) {
                // the other modules still stop
            }
        }
        modules.clear();
        for (org.garnetor.transport.Transport transport : serverTransports.keySet())
            transport.stop();
        serverTransports.clear();
        while (interceptors.size() > 0) {
            interceptors.get(0).destroy();
            interceptors.remove(0);
        }
        services.clear();
        HeaderPipeline.processors.clear();
        org.ixretia.wasp.webservice.Registry.reset();
        EventManager.clear();
        Context.clear();
        properties = null;
        configurator = null;
    }

    /** The properties that the server was started with, or null while it is not running. */
    public static Map getInitialArguments() {
        return properties;
    }

    /** A property that the server was started with. */
    public static synchronized String getProperty(String name) {
        return properties == null ? null : (String) properties.get(name);
    }

    /**
     * The path of the URI below the context of the server transport that it addresses, or null
     * when it addresses none of this server's transports.
     */
    public static String getLocalPath(org.garnetor.transport.URI uri) {
        TransportRepository transports = (TransportRepository) Context.getInstance(TransportRepository.class.getName());
        String[] names = transports == null ? new String[0] : transports.getTransportNames();
        for (int i = 0; i < names.length; i++) {
            String path = transports.getTransport(names[i]).getLocalPath(uri);
            if (path != null)
                return path;
        }
        return null;
    }

    /**
     * The absolute URL of the path on the first transport of that scheme ("http", "https"), or
     * null when the server has none.
     */
    public static String getAbsolutePath(String scheme, String path) throws java.net.MalformedURLException {
        TransportRepository transports = (TransportRepository) Context.getInstance(TransportRepository.class.getName());
        if (transports == null)
            return null;
        String[] names = transports.getTransportNames();
        for (int i = 0; i < names.length; i++) {
            if (scheme.equals(transports.getScheme(names[i]))) {
                org.garnetor.transport.client.Endpoint[] e = transports.getTransport(names[i]).getAbsolutePath(path);
                if (e != null && e.length > 0)
                    return e[0].toExternalForm();
            }
        }
        return null;
    }

    /**
     * The server's home directory as a "file:" URL: the property wasp.location, else the
     * directory of the configuration file, else the working directory.
     */
    public static synchronized String getWaspLocation() {
        String location = getProperty("wasp.location");
        if (location == null) {
            String config = getProperty("wasp.config");
            location = config != null && new File(config).isFile()
                    ? new File(config).getAbsoluteFile().getParent() : System.getProperty("user.dir");
        }
        return location.startsWith("file:") ? location : "file:" + new File(location).getAbsolutePath();
    }

    /** The published services by path (a copy). */
    public static synchronized Map getServices() {
        return new LinkedHashMap(services);
    }

    public static ConnectionHandler getHandler() {
        return handler;
    }

    public static InterceptorChain getInterceptorChain() {
        return interceptors;
    }

    public static synchronized void publish(String path, Object service) {
        services.put(path, service);
    }

    public static synchronized Object unpublish(String path) {
        return services.remove(path);
    }

    /** The service published at the path, or at the longest published prefix of it. */
    public static synchronized Object getService(String path) {
        Object service = services.get(path);
        String best = null;
        if (service == null) {
            for (Object key : services.keySet()) {
                String p = (String) key;
                if (p.endsWith("/*"))
                    p = p.substring(0, p.length() - 1);
                if (path.startsWith(p.endsWith("/") ? p : p + "/") && (best == null || ((String) key).length() > best.length()))
                    best = (String) key;
            }
            service = best == null ? null : services.get(best);
        }
        return service;
    }

    private static List<Element> entries() {
        List<Element> list = new ArrayList<>();
        Element root = configurator.getDocument().getDocumentElement();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                list.add((Element) n);
        return list;
    }

    /** The configuration's section of that type and name; one is added when there is none. */
    private static Element section(String type, String name) {
        XMLConfigurable c = (XMLConfigurable) configurator.getConfigurable(type, name);
        if (c != null)
            return c.getConfigElement();
        Element root = configurator.getDocument().getDocumentElement();
        Element e = (Element) root.appendChild(root.getOwnerDocument().createElement(type));
        e.setAttribute("name", name);
        return e;
    }

    private static XMLConfigurable section(Element e) {
        return new XMLConfigurable(e, configurator.getReferenceLocation(), configurator, false, null);
    }

    /** An instance of the class named; a name that is no class name (e.g. "jndi:...") is asked of the service manager. */
    private static Object create(Element e) throws Exception {
        String name = e.getAttribute("class");
        Object manager = name.indexOf(':') < 0 ? null : Context.getInstance("org.ixretia.wasp.webservice.IRegistry");
        Object supplied = manager instanceof com.ixretia.wasp.ServiceManagerImpl
                ? ((com.ixretia.wasp.ServiceManagerImpl) manager).getServiceObject(name) : null;
        return supplied != null ? supplied : Class.forName(name).getConstructor().newInstance();
    }

    /** Passes each request through the interceptors to the service at its path. */
    private static final class ServerHandler implements ConnectionHandler {
        public void handleGet(ServerConnection connection) throws IOException { handle(connection); }
        public void handlePost(ServerConnection connection) throws IOException { handle(connection); }
        public void handlePut(ServerConnection connection) throws IOException { handle(connection); }
        public void handleDelete(ServerConnection connection) throws IOException { handle(connection); }

        private void handle(ServerConnection connection) throws IOException {
            // the call data is hierarchical, as the host's handlers expect
            CallContextImpl call = new CallContextImpl(new com.garnetor.util.HierarchicalMap(null), null);
            call.getContextData().put("wasp.transport.connection", connection);
            Current.setCallContext(call);
            Current.setProcessingType(2);
            // the status an interceptor sets before it refuses the request
            final int[] status = {0};
            connection.setOutputMessage(new org.garnetor.transport.OutputMessageWrapper(connection.getOutputMessage()) {
                public void setStatusCode(int code) {
                    status[0] = code;
                    super.setStatusCode(code);
                }
            });
            try {
                try {
                    interceptors.intercept(connection);
                } catch (StopProcessingException e) {
                    connection.getOutputMessage().close();
                    return;
                } catch (IOException e) {
                    // an interceptor refuses the request (e.g. an IP filter): the answer says why,
                    // with the error status the interceptor set, else 403
                    ServiceDispatcher.fail(connection, status[0] >= 400 ? status[0] : 403, "Client", e.getMessage());
                    return;
                }
                String path = connection.getURI().getPath();
                // the handshake of a security context (SPKM) for the service at the path goes to the session manager
                Object service = getService("session_manager".equals(connection.getURI().getParameter("select")) ? SESSION_MANAGER_PATH : path);
                if (service == null) {
                    ServiceDispatcher.fail(connection, 404, "Client", "No service at " + path);
                } else if (service instanceof ConnectionHandler) {
                    ServiceDispatcher.handle((ConnectionHandler) service, connection);
                } else if (service instanceof javax.xml.messaging.ReqRespListener
                        || service instanceof javax.xml.messaging.OnewayListener) {
                    ServiceDispatcher.message(service, connection);
                } else if (service instanceof org.ixretia.wasp.webservice.RawService) {
                    ((org.ixretia.wasp.webservice.RawService) service).process(connection);
                } else {
                    ServiceDispatcher.invoke(service, connection);
                }
            } catch (IOException | RuntimeException e) {
                // as a transport does, the answer of a failed request is closed (its wrappers finish),
                // with an error status unless it has gone out already
                try {
                    connection.getOutputMessage().setStatusCode(500);
                    connection.getOutputMessage().close();
                } catch (IOException | RuntimeException ignored) {
                    // the failure itself is reported
                }
                throw e;
            } finally {
                Current.setProcessingType(0);
                Current.setCallContext(null);
                Current.setServiceEndpointContext(null);
                Current.setProcessingType(0);
            }
        }
    }
}
