/*
 * Runs the transport inside a servlet container. init reads the context parameters and checks that
 * the servlet context is given. It then builds optional fixed HTTP and HTTPS endpoints,
 * initialises Wasp and marks the transport started. Endpoints are kept per scheme in
 * serverEndpoints and are added either from the configured ports during init or from the first
 * request of each scheme; adding one also registers this object in the TransportRepository. Each
 * doGet, doPost, doPut and doDelete call publishes the servlet, request and response in a
 * thread-local, registers endpoints, and wraps the exchange in a ServletConnection; it passes that
 * to the ConnectionHandler only when a handler is set and the transport is started, and clears the
 * thread-local in a finally block.
 */
package com.ixretia.transport.servlet.server;

import com.garnetor.debug.Category;
import com.garnetor.transport.util.Resolve;
import com.ixretia.util.ServletUtil;
import com.ixretia.wasp.monitoring.events.LogEventServerStart;
import com.ixretia.wasp.webservice.CallContextImpl;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.garnetor.config.Configurable;
import org.garnetor.transport.Transport;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.TransportRepository;
import org.garnetor.transport.TransportStartException;
import org.garnetor.transport.URI;
import org.garnetor.transport.client.ClientConnection;
import org.garnetor.transport.client.Endpoint;
import org.garnetor.transport.server.ConnectionHandler;
import org.garnetor.transport.server.ServerConnection;
import org.garnetor.wasp.Context;
import org.garnetor.wasp.WaspInternalException;
import org.ixretia.monitoring.EventManager;
import org.ixretia.wasp.Wasp;

/**
 * This transport can be embedded into a servlet engine.
 *
 */
public class Servlet extends HttpServlet implements Transport
{ 
    //~ Static fields/initializers ---------------------------------------------
      
    private static Category log = Category.getCategory ( "com.ixretia.transport.servlet" );
    
    //~ Instance fields --------------------------------------------------------

    protected ConnectionHandler handler = null;
    /**
     * Set by start and cleared by stop; the request methods pass work to the handler only while it
     * is true.
     */
    protected boolean           isStarted = false;
    /**
     * Becomes true only after Wasp.init and start succeed in init; it makes later init calls
     * return early and lets destroy call Wasp.destroy only for a loaded instance.
     */
    protected boolean           isLoaded = false;
    /**
     * Server endpoints keyed by scheme, so each scheme holds at most one endpoint; synchronized
     * because request threads add endpoints while other calls read them.
     */
    protected Map               serverEndpoints = Collections.synchronizedMap(new HashMap(3));
    
    /**
     * Host used for endpoints and connections. It comes from wasp.servlet.hostname or, when that
     * is blank, from ServletUtil.getRealHostName, and setupEndpoints(Endpoint) overwrites it.
     */
    protected String               servletHostname = null;

    /**
     * Optional path appended to the servlet context when endpoints are built, and stripped from
     * request URIs in ServletConnection.
     */
    protected String               waspServletMapping = null;
    protected String               waspServletContext = null;
    /**
     * Configured ports; when set, they replace the port the request arrived on for the matching
     * scheme, both in endpoints and in connection URIs.
     */
    protected Integer              servletHTTPPort = null;
    protected Integer              servletHTTPSPort = null;

    /**
     * Shared by all instances and filled once by the static initializer below.
     */
    private static HashSet methods = new HashSet(4);

    /**
     * Built in init from the configured ports; null when the matching port parameter is absent.
     */
    protected Endpoint servletHttpUrl = null;
    protected Endpoint servletHttpsUrl = null;
    
    /**
     * A null with the static type String, so the compiler picks the Endpoint constructor whose
     * last parameter is a String.
     */
    private final String nullString = null;

    // suffix stripped from the end of request locations when set
    static volatile String oracle10Workaround = null;

  
    //$~ Static initializer ----------------------------------------------------
    
    static
    {
        methods.add(TransportMethod.POST);
        methods.add(TransportMethod.GET);
        methods.add(TransportMethod.PUT);
        methods.add(TransportMethod.DELETE);
    }

    //$~ Methods ---------------------------------------------------------------

    /**
     * Does nothing.
     *
     * @param config ignored
     */
    public void load(Configurable config)
    {
    }

    /**
     * Only the first successful call does the setup; later calls just pass the config to the base
     * class. A failure before isLoaded is set leaves the instance unloaded, so a later init call
     * repeats the whole setup.
     */
    public synchronized void init(ServletConfig config)
            throws ServletException
    {
        super.init(config);

        if (isLoaded)
            return;
        
        // isLoaded is false here, so destroy only stops a transport that was started, and the
        // start(null) below then takes effect instead of returning early.
        destroy();
        
        ServletContext ctx = config.getServletContext();
        
        Map properties = ServletUtil.processContextParams(ctx);

        // Sets the static suffix that ServletConnection.getURI strips, which affects every
        // instance of this class.
        if (properties.containsKey("wasp.servlet.oracle.workaround")) {
            oracle10Workaround = (String)properties.get("wasp.servlet.oracle.workaround");
        }
        
        // Put after the context params are processed, so it overrides any context parameter of the
        // same name before Wasp.init sees the properties.
        properties.put("wasp.servlet.transport", "true");

        try
        {             
            waspServletMapping = (String) properties.get("wasp.servlet.mapping");

            servletHostname = (String) properties.get("wasp.servlet.hostname");
            if ((servletHostname ==null) ||  (servletHostname.trim().equals("")))
            {
                // A missing or blank hostname falls back to the detected host name; a result of
                // "localhost" is only logged, not rejected.
                servletHostname = ServletUtil.getRealHostName();

                if (servletHostname.equals("localhost"))
                    log.warn("localhost detected!");
            }

          //set of servlets context path
            waspServletContext = (String) properties.get("wasp.servlet.context");
            // wasp.servlet.context is the only required parameter; it is prefixed with "/" as the
            // context argument of the fixed endpoints, so "ctx" becomes "/ctx".
            if (waspServletContext ==null)
            {
                throw new ServletException ("Please specify 'wasp.servlet.context' context parameter in web.xml!"); 
            };

            String http = (String)properties.get("wasp.servlet.httpport");
            if (http != null)
            {
                try
                {
                   // A non-numeric value stops init with a ServletException that names the
                   // parameter; an absent value leaves the port null, so request ports are used.
                   servletHTTPPort =new Integer(http);
                }
                catch (NumberFormatException e)
                {
                   throw new ServletException("Can't convert 'wasp.servlet.httpport="+http+"' to int!");
                }
            }

            String https = (String)properties.get("wasp.servlet.httpsport");
            if (https != null)
            {
                try
                {
                    servletHTTPSPort =new Integer(https);
                }
                catch (NumberFormatException e)
                {
                   throw new ServletException("Can't convert 'wasp.servlet.httpsport="+https+"' to int!");
                }
            }
            
            // Built before Wasp.init but registered only after start, through setupEndpoints,
            // which also records this transport in the repository.
            if (servletHTTPPort != null) {
            	servletHttpUrl = 
            		new Endpoint("http", null, servletHostname, servletHTTPPort.intValue(), "/"+waspServletContext, 
            				"/", null, nullString );
            	ctx.log("Constructed http URL is: " + servletHttpUrl.toExternalForm() + " ...");
            }

            if (servletHTTPSPort != null) {
            	servletHttpsUrl = 
            		new Endpoint("https", null, servletHostname, servletHTTPSPort.intValue(), "/"+waspServletContext, 
            				"/", null, nullString );
            	ctx.log("Constructed https URL is: " + servletHttpsUrl.toExternalForm() + " ...");
            }

            // Set before Wasp.init; this method fires LogEventServerStart itself as its last step,
            // after the endpoints are registered.
            properties.put("start.event.delayed", "yes");
            
            Wasp.init(properties);
            
            // reload local variable in case Wasp initialized new logger
            log = Category.getCategory ( "com.ixretia.transport.servlet" );            
            log.info("Loading servlet transport");

            // Starts with no endpoint; serverEndpoints is filled by the setupEndpoints calls below
            // or by the first request of each scheme.
            start(null);
            isLoaded=true;

            if (servletHttpUrl != null) {
            	setupEndpoints(servletHttpUrl);
            }
            
            if (servletHttpsUrl != null) {
            	setupEndpoints(servletHttpsUrl);
            }
            EventManager.fireEvent(new LogEventServerStart());            
        }
        catch (WaspInternalException e)
        {
            // Both checked failures are rethrown as ServletException with the cause kept, so the
            // container sees init fail.
            throw new ServletException("WaspInternalException: "+e.getMessage(), e);
        }
        catch (TransportStartException e)
        {
            throw new ServletException("TransportStartException: "+e.getMessage(), e);
        }
    }

    public synchronized void destroy()
    {
        // Stops first even when not loaded; isLoaded is cleared before Wasp.destroy, so
        // Wasp.destroy runs once per successful init.
        stop();

        if (!isLoaded)
            return;
        
        isLoaded=false;
        
        Wasp.destroy();
    }

    public synchronized void start(URI endpoint)
        throws TransportStartException
    {
        // An already started transport ignores the call, including any endpoint passed in.
        if (isStarted)
            return;

        // Works on a copy of the endpoint. Its path, minus one trailing slash, becomes the context
        // path and the path is reset to "/"; for example, path "/ctx/" gives context path "/ctx"
        // and path "/". The result replaces any endpoint of that scheme.
        if (endpoint != null)
        {
            try
            {
                endpoint = new Endpoint(endpoint.toExternalForm());
            }
            catch (MalformedURLException e)
            {
                throw new TransportStartException(e);
            }
            if (((Endpoint)endpoint).getPath().endsWith("/"))
            {
                ((Endpoint)endpoint).setContextPath(
                        endpoint.getPath().substring(0, endpoint.getPath().length()-1));
            }
            else
            {
                ((Endpoint)endpoint).setContextPath(endpoint.getPath());
            }
            ((Endpoint)endpoint).setPath("/");
            
            serverEndpoints.put(endpoint.getScheme(), (Endpoint)endpoint);
        }
        
        log.info("Starting servlet transport");

        isStarted = true;
    }

    public synchronized void stop()
    {
        if (!isStarted)
            return;

        log.info("Stopping servlet transport");

        isStarted = false;
    }

    public synchronized boolean isStarted()
    {
        return isStarted;
    }

    /**
     * Returns the previous handler; requests are not passed on while the handler is null.
     */
    public ConnectionHandler setHandler(ConnectionHandler handler)
    {
        ConnectionHandler oldHandler = this.handler;
        this.handler = handler;
        return oldHandler;
    }

    /**
     * @return set of TransportMethod.POST TransportMethod.GET TransportMethod.PUT TransportMethod.DELETE
     */
    public Set getMethods()
    {
        return methods;
    }

    /**
     * 
     * @return null (because server can't be client)
     */
    public ClientConnection newConnection(
            URI endpoint, TransportMethod method, Map properties)
    {
        return null;
    }

    /**
     * @return 1 (server transport)
     */
    public int getType()
    {
        return 1;
    }

    /**
     * Returns null unless the scheme, port and host match the endpoint registered for that scheme
     * and the full path lies under its context path and path. The argument's own context path is
     * put in front of its path before matching, and the result keeps the leading slash: with a
     * registered context path "/ctx" and path "/", the path "/ctx/svc" gives "/svc".
     */
    public String getLocalPath(URI endpoint)
    {
        Endpoint serverEndpoint = (Endpoint)serverEndpoints.get(endpoint.getScheme());
        if (serverEndpoint == null)
            return null;
        if (serverEndpoint.getPort() != endpoint.getPort())
            return null;
        if (!Resolve.equals(serverEndpoint.getHost(), endpoint.getHost()))
            return null;
        String path = endpoint.getPath();
        if (endpoint.getContextPath()!=null) {
            path = endpoint.getContextPath() + path;
        }
        if (!path.startsWith(serverEndpoint.getContextPath()))
            return null;
        path = path.substring(serverEndpoint.getContextPath().length());
        if (!path.startsWith(serverEndpoint.getPath()))
            return null;
        return path.substring(serverEndpoint.getPath().length()-1);
    }

    public Endpoint[] getAbsolutePath(String path)
        throws MalformedURLException
    {
        Endpoint[] endpoints;

        // Iterating a synchronized map's values must hold the map's lock, which also keeps the
        // size and the iteration in step. The result has one endpoint per registered scheme and is
        // empty when none is registered.
        synchronized (serverEndpoints)
        {
            endpoints = new Endpoint[serverEndpoints.size()];
            Iterator i = serverEndpoints.values().iterator();
            for (int j=0; j<endpoints.length; j++)
            {
                Endpoint endpoint = (Endpoint)i.next();
                endpoints[j] = new Endpoint(endpoint, path);
            }
        }

        return endpoints;
    }

    private void setupEndpoints(HttpServletRequest request)
    {
    	setupEndpoints(
    			request.getScheme(), 
    			request.getServerName(), 
    			request.getServerPort(), 
    			request.getContextPath());
    }

    /**
     * Overwrites servletHostname, and the HTTPS port for https or otherwise the HTTP port, with
     * the endpoint's own values before registering it, so later connections use the same host and
     * port.
     */
    private void setupEndpoints(Endpoint serverUri)
    {
        String requestScheme = serverUri.getScheme();
        int port = serverUri.getPort();
        servletHostname = serverUri.getHost();        
        if ("https".equalsIgnoreCase(requestScheme)) {
        	servletHTTPSPort = new Integer(port);
        } else {
        	servletHTTPPort = new Integer(port);
        }
        
        setupEndpoints(requestScheme, 
        		serverUri.getHost(), 
        		port, 
        		serverUri.getContextPath());

    }

    /*
    Registers a server endpoint and the servlet transport for the scheme
    unless the scheme already has one.
    */
    private void setupEndpoints(String requestScheme, 
    		String requestServerName,
    		int requestPort,
    		String requestContext)
    {
        if (!serverEndpoints.containsKey(requestScheme)) {
        	
            // A configured hostname wins; otherwise the request's server name is used, replaced by
            // the detected host name when Resolve.isLocal reports it as local.
            String host =  servletHostname;
            if (host == null) {
            	host = requestServerName;
            	if (Resolve.isLocal(host)) {
            		host = ServletUtil.getRealHostName();
            	}
                 
                if (host.equals("localhost")) {
                    log.warn("localhost detected!");
                }                 
            } 

             //get only servlet context path and remove ending '/' if servlet context is "/"
            while (requestContext.endsWith("/"))
                requestContext = requestContext.substring(0, requestContext.length()-1);
             
            // A configured port for the scheme replaces the port the request arrived on; for
            // example, a request on 8080 with wasp.servlet.httpport=80 gives an http endpoint on
            // port 80.
            if ("http".equalsIgnoreCase(requestScheme) && (servletHTTPPort != null)) {
            	requestPort = servletHTTPPort.intValue();	
            } else if ("https".equalsIgnoreCase(requestScheme) && (servletHTTPSPort != null)) {
            	requestPort = servletHTTPSPort.intValue();
            }

            Endpoint endpoint = null;
             // With a mapping, the context becomes context plus mapping: "/ctx" and "/ws" give
             // "/ctx/ws", and a context of "/", reduced to "" above, gives "/ws".
             if (waspServletMapping != null)
             {
                 endpoint = new Endpoint(requestScheme, null, host, requestPort, 
                		requestContext + this.waspServletMapping, "/", null, nullString);
             }
             else
             {
                 endpoint = new Endpoint(requestScheme, null, host, requestPort, 
                		 requestContext, "/", null, nullString);
             }


            serverEndpoints.put(endpoint.getScheme(), endpoint);
         
            try 
            {
                // Registered under the scheme plus "_servlet", for example "http_servlet"; any
                // failure is swallowed, so request handling goes on without the repository entry.
                TransportRepository repository = (TransportRepository)Context.getInstance(
                    "org.garnetor.transport.TransportRepository");
                repository.addTransport(requestScheme+"_servlet", requestScheme, this);
            }
            catch (Exception e) 
            {
                //ignore possible error
            }
         }
    }
    
    //--------------------------------------------------------------------------
    
    /**
     * Returns new instance of garnetor servlet connection
     */
    protected ServerConnection newConnection(
            HttpServletRequest request, HttpServletResponse response)
        throws IOException
    {
        // Passes the same host, ports and mapping that the registered endpoints use, so each
        // connection's URI is built by the same rules.
        return new ServletConnection(request, response, servletHostname, servletHTTPPort, servletHTTPSPort, waspServletMapping);
    }
    
    //--------------------------------------------------------------------------
    
    protected void doGet(
            HttpServletRequest request, HttpServletResponse response)
        throws IOException
    {
        // Published before setupEndpoints and the handler run, and cleared in finally, so code on
        // this thread can reach the servlet, request and response during the call and a later
        // request on the same thread does not see them.
        setServletData(request, response);
        
        try
        {
        	// Registers the endpoint for this request's scheme on first use, even when no handler
        	// is set or the transport is stopped.
        	setupEndpoints(request);
            if (handler != null && isStarted)
            {
                handler.handleGet(newConnection(request, response));
            }
        }
        finally
        {
            cleanServletData();
        }
    }

    protected void doPost(
            HttpServletRequest request, HttpServletResponse response)
        throws IOException
    {
        setServletData(request, response);
        
        try
        {
        	setupEndpoints(request);
            if (handler != null && isStarted)
            {
            	
            	// force parsing parameters from request
            	request.getParameter("");
            	
                // Parameters are parsed before newConnection, whose ServletRequest obtains the
                // request input stream.
                handler.handlePost(newConnection(request, response));
            }
        }
        finally
        {
            cleanServletData();
        }
    }

    protected void doPut(
            HttpServletRequest request, HttpServletResponse response)
        throws IOException
    {
        setServletData(request, response);
        
        try
        {
        	setupEndpoints(request);
            // Same order as doGet: endpoint setup first, then dispatch only when a handler is set
            // and the transport is started.
            if (handler != null && isStarted)
                handler.handlePut(newConnection(request, response));
        }
        finally
        {
            cleanServletData();
        }
    }
    
    protected void doDelete(
            HttpServletRequest request, HttpServletResponse response)
        throws IOException
    {
        setServletData(request, response);
        
        try
        {
        	setupEndpoints(request);
            if (handler != null && isStarted)
                handler.handleDelete(newConnection(request, response));
        }
        finally
        {
            cleanServletData();
        }
    }
    
    //--------------------------------------------------------------------------
        
    private void setServletData(
            HttpServletRequest request, HttpServletResponse response)
    {
        // The thread-local is looked up in Context by name, and a fresh ServletData is stored for
        // each request.
        ThreadLocal dataHolder = (ThreadLocal)Context.getInstance(
                "threadlocal:ServletData");
        CallContextImpl.ServletData servletData = new CallContextImpl.ServletData();
        servletData.servlet = this;
        servletData.servletRequest = request;
        servletData.servletResponse = response;
        
        dataHolder.set(servletData);
    }

    private void cleanServletData()
    {
        ThreadLocal dataHolder = (ThreadLocal)Context.getInstance(
                "threadlocal:ServletData");
        // Only the value is cleared; the thread-local object itself stays in Context for the next
        // request.
        dataHolder.set(null);
    }
}
