/*
 * Presents one servlet request and response as a server connection. init wraps them in
 * ServletRequest and ServletResponse messages, and getURI rebuilds the requested URI from the
 * servlet request using the host, ports and mapping handed in by Servlet.newConnection. The URI is
 * built on the first getURI call and cached in endpoint, so later calls return the same object.
 * The input and output messages can be replaced through setters, while the client address, method
 * and URI come from the servlet request.
 */
package com.ixretia.transport.servlet.server;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.garnetor.transport.InputMessage;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.URI;
import org.garnetor.transport.client.Endpoint;
import org.garnetor.transport.server.ServerConnection;

/**
 * Server connection backed by a servlet request and response.
 *
 */
public class ServletConnection implements ServerConnection
{
    //~ Instance fields --------------------------------------------------------

    protected HttpServletRequest servletRequest = null;
    /**
     * Starts as the ServletRequest wrapper created in init; setInputMessage may replace it.
     */
    protected InputMessage       request = null;
    protected OutputMessage      response = null;
    /**
     * Cached result of getURI; null until the first call.
     */
    protected Endpoint           endpoint = null;

    /**
     * Overrides used in getURI; null values keep the request's own server name or port.
     */
    protected String servletHostname = null;
    protected Integer servletHTTPPort = null;
    protected Integer servletHTTPSPort = null;

    /**
     * When set, its length is also cut from the request URI in getURI, and it is appended to the
     * context path of the built endpoint.
     */
    protected String waspServletMapping = null;

    //~ Constructors -----------------------------------------------------------

    /**
     * Creates a new <code>ServletConnection</code> instance.
     *
     * @param request
     * @param response
     * @exception IOException
     */
    public ServletConnection(
            HttpServletRequest request, HttpServletResponse response,
            String servletHostname, Integer servletHTTPPort, Integer servletHTTPSPort)
        throws IOException
    {
    	// Without a mapping, getURI strips only the context path from the request URI.
    	init(request, response, servletHostname, servletHTTPPort, servletHTTPSPort, null);
    }
    
    public ServletConnection(
            HttpServletRequest request, HttpServletResponse response,
            String servletHostname, Integer servletHTTPPort, Integer servletHTTPSPort, String waspServletMapping)
        throws IOException
    {
        init(request, response, servletHostname, servletHTTPPort, servletHTTPSPort, waspServletMapping);
    }
        
    private void init(
            HttpServletRequest request, HttpServletResponse response,
            String servletHostname, Integer port, Integer sPort, String waspMapping)
        throws IOException
    {
        this.servletRequest = request;
        this.request = new ServletRequest(request);
        this.response = new ServletResponse(response);
        this.servletHostname = servletHostname;
        this.servletHTTPPort = port;
        this.servletHTTPSPort = sPort;
        this.waspServletMapping = waspMapping;
    }

    /**
     * @see org.garnetor.transport.server.ServerConnection#getURI()
     */
    public URI getURI()
    {
        if (endpoint == null)
        {
        	String location;
        	// The location is the request URI minus the context path and mapping, cut by length
        	// alone, so the URI must begin with both: context "/ctx", mapping "/ws" and URI
        	// "/ctx/ws/svc" give length 7 and location "/svc".
        	int length = servletRequest.getContextPath().length();
            if (waspServletMapping != null) {
                length += waspServletMapping.length();
            }
            
            if (length>0) {
                location = servletRequest.getRequestURI().substring(length); 
            } else { 
                location = servletRequest.getRequestURI();
            }

            //oracle workaround
            if (Servlet.oracle10Workaround!=null &&
                    location!=null &&
                    location.endsWith(Servlet.oracle10Workaround))
                location = location.substring(0, location.length()-Servlet.oracle10Workaround.length());
            
            String hostname;
            hostname = servletRequest.getServerName();            
            // A configured hostname replaces the request's server name.
            if (servletHostname != null) {              
                hostname = servletHostname;
            }
            
            int port = servletRequest.getServerPort();
            // Same rule as Servlet.setupEndpoints: a configured port for the request's scheme wins
            // over the port the request arrived on.
            if ("http".equalsIgnoreCase(servletRequest.getScheme()) && (servletHTTPPort != null)) {
            	port = servletHTTPPort.intValue();	
            } else if ("https".equalsIgnoreCase(servletRequest.getScheme()) && (servletHTTPSPort != null)) {
            	port = servletHTTPSPort.intValue();
            }
            
            if (waspServletMapping == null) {
            	// The remote user goes into the endpoint; with a mapping, the mapping joins the
            	// context path, in the same way as the server endpoints registered by Servlet.
            	endpoint = new Endpoint(
                    servletRequest.getScheme(),
                    servletRequest.getRemoteUser(),
                    hostname,
                    port,
                    servletRequest.getContextPath(), 
                    location);
            } else {
            	endpoint = new Endpoint(
                        servletRequest.getScheme(),
                        servletRequest.getRemoteUser(),
                        hostname,
                        port,
                        servletRequest.getContextPath()  +  this.waspServletMapping, 
                        location);
            }
            
            // The raw query string and, below, each parameter's full value array are copied, so
            // multi-valued parameters keep all their values.
            if (servletRequest.getQueryString()!=null)
            	endpoint.setQuery(servletRequest.getQueryString());
            
            // copy request parameters one name at a time
            Enumeration params = servletRequest.getParameterNames();
            if (params!=null) {
                while (params.hasMoreElements()) {
                    String name = (String)params.nextElement();
                    String values[] = servletRequest.getParameterValues(name);
                    if (values!=null)
                        endpoint.setParameters(name, values);
                }
            }
        }
            
        return endpoint;
    }

    /**
     * @see org.garnetor.transport.server.ServerConnection#getClientAddress()
     */
    public String getClientAddress()
    {
        return servletRequest.getRemoteAddr();
    }

    /**
     * @see org.garnetor.transport.server.ServerConnection#getMethod()
     */
    public TransportMethod getMethod()
    {
        return TransportMethod.fromString(servletRequest.getMethod());
    }

    /**
     * @see org.garnetor.transport.server.ServerConnection#getInputMessage()
     */
    public InputMessage getInputMessage()
    {
        return request;
    }
    
    /**
     * @see org.garnetor.transport.server.ServerConnection#setInputMessage(org.garnetor.transport.InputMessage)
     */
    public void setInputMessage(InputMessage message)
    {
        this.request = message;
    }

    /**
     * @see org.garnetor.transport.server.ServerConnection#getOutputMessage()
     */
    public OutputMessage getOutputMessage()
    {
        return response;
    }

    /**
     * @see org.garnetor.transport.server.ServerConnection#setOutputMessage(org.garnetor.transport.OutputMessage)
     */
    public void setOutputMessage(OutputMessage message)
    {
        this.response = message;
    }
}
