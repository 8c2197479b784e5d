package com.garnetor.transport.servlet.server;

import com.garnetor.transport.ExtendedMessageInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.garnetor.transport.RawInputMessage;

/**
 * The <code>ServletRequest</code> abstracts HTTP request if the Servlet
 * is used as transport.
 *
 */
public class ServletRequest
    extends RawInputMessage
    implements ExtendedMessageInfo
{
    //~ Instance fields --------------------------------------------------------

    protected HttpServletRequest request = null;
    private Set                  headerNames = null;

    // guards against closing the input stream twice
    private boolean              closed = false;

    //~ Constructors -----------------------------------------------------------

    /**
     * Creates a new <code>ServletRequest</code> instance.
     *
     * @param request
     * @exception IOException
     */
    public ServletRequest(final HttpServletRequest request)
        throws IOException
    {
        // The servlet input stream becomes the raw message body here. An IOException from
        // getInputStream leaves the constructor without a message.
        super(request.getInputStream());
        this.request = request;
    }

    //~ Methods ----------------------------------------------------------------

    /**
     * returns servlet request.
     *
     * @return servlet request
     */
    public HttpServletRequest getServletRequest()
    {
        return request;
    }

    public int getStatusCode()
        throws IOException
    {
        // The status code comes from the x-wasp-sc header, read through the inherited
        // getIntHeader.
        return getIntHeader("x-wasp-sc");
    }

    /**
     * returns set of names of headers
     *
     * @return set of names of headers
     */
    public Set getHeaderNames()
    {
        if (headerNames == null)
        {
            // The set is built on the first call and cached. Later calls return the same set
            // instance, not a fresh copy.
            Enumeration headerNames = request.getHeaderNames();
            this.headerNames = new HashSet(13);
            while (headerNames.hasMoreElements())
                this.headerNames.add(headerNames.nextElement());
        }

        return headerNames;
    }

    /**
     * returns string value of header
     *
     * @param name
     * @return string value of header
     */
    public String getStringHeader(String name)
    {
        return request.getHeader(name);
    }
    
    /**
     * @see org.garnetor.transport.Message#getContentType()
     */
    public String getContentType()
    {
        return request.getContentType();
    }

    public void close()
        throws IOException
    {
        // A second close does nothing, so the servlet input stream is closed at most once per
        // message.
        if (!closed)
        {
            request.getInputStream().close();
            closed = true;
        } 
        
    }
    
    /**
     * @see org.garnetor.transport.ExtendedMessageInfo#getProtocolVersion()
     */
    public String getProtocolVersion()
    {
        return request.getProtocol();
    }
}
