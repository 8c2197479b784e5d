/*
 * Common base of the client and server interceptors, holding the header names and marker value
 * both sides use for secured messages.
 */
package com.garnetor.wasp.security.interceptor;

import org.garnetor.transport.Connection;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.TransportInterceptor;

public abstract class InterceptorBase implements TransportInterceptor
{
    public final static String SECURE_CONTENT_TYPE = "x-garnetor/secured";
    public final static String SECURE_CONTENT_TYPE_NAME = "x-garnetor-content-type";
    public final static String ORIGIN_HEADER_TYPE_NAME = "x-garnetor-orig-type";

    protected int mode;

    public abstract void intercept(Connection connection, InterceptorChain chain, int mode);
    /**
     * The client passes its cache key of URI plus client name; the server does nothing.
     */
    public abstract void removeClientContext(String contextKey);
}
