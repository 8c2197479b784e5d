package com.ixretia.transport.servlet.server;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

import org.garnetor.transport.OutputMessage;

/**
 * The <code>ServletResponse</code> abstracts HTTP response if the Servlet
 * is used as transport: status and headers go to the servlet response, the
 * body to its output stream.
 */
public class ServletResponse
    extends OutputMessage
{
    protected HttpServletResponse response = null;
    private OutputStream          out = null;

    public ServletResponse(final HttpServletResponse response)
    {
        this.response = response;
    }

    public HttpServletResponse getServletResponse()
    {
        return response;
    }

    public void setStatusCode(int code)
    {
        response.setStatus(code);
    }

    public void setStringHeader(String name, String value)
    {
        response.setHeader(name, value);
    }

    public void setContentType(String type)
    {
        response.setContentType(type);
    }

    public void setDateHeader(String name, long millis)
    {
        response.setDateHeader(name, millis);
    }

    private OutputStream stream()
        throws IOException
    {
        // The stream is taken on the first byte, after the status and headers are set.
        if (out == null)
            out = response.getOutputStream();
        return out;
    }

    public void write(int b)
        throws IOException
    {
        stream().write(b);
    }

    public void write(byte[] b, int off, int len)
        throws IOException
    {
        stream().write(b, off, len);
    }

    public void flush()
        throws IOException
    {
        stream().flush();
    }

    public void close()
        throws IOException
    {
        stream().close();
    }
}
