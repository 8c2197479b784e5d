/*
 * Implements the client half of a security provider. Subclasses fill in the protected fields, and
 * setCurrent and unsetCurrent insert the named interceptor into, and remove it from, the stub
 * given in params. Both look the interceptor up by name in the InterceptorRepository on every
 * call.
 */
package com.garnetor.wasp.security.providerbase;

import com.garnetor.wasp.interceptor.InterceptorRepository;
import java.util.Map;
import java.util.Properties;
import org.garnetor.security.PrincipalAuthenticator;
import org.garnetor.security.spi.ClientSecurityProvider;
import org.garnetor.wasp.Context;
import org.ixretia.wasp.webservice.ServiceClient;

/**
 * The client side of a security provider: its names, its authenticator and the interceptor it
 * puts into a stub's interceptor chain while it is the stub's current provider (parameter
 * "WebServiceStub"). Without a stub nothing is inserted.
 */
public abstract class ClientProviderBase implements ClientSecurityProvider {
    protected String[] names = null;
    protected PrincipalAuthenticator authenticator = null;
    protected String clientInterceptorName = null;
    /**
     * The direction passed to the interceptor chain on insert; subclasses set it, and the
     * providers shown here use 3.
     */
    protected int clientInterceptorDirection = 0;

    public PrincipalAuthenticator getAuthenticator() {
        return authenticator;
    }

    /**
     * Returns a new empty Properties on each call, so changes made by a caller are not kept.
     */
    public Properties getProperties() {
        return new Properties();
    }

    public void setCurrent(Map params) {
        ServiceClient stub = params == null ? null : (ServiceClient) params.get("WebServiceStub");
        // A null params map, a missing stub, or an unset or empty interceptor name each make the
        // call do nothing.
        if (stub == null || clientInterceptorName == null || clientInterceptorName.length() == 0)
            return;
        InterceptorRepository ir = (InterceptorRepository) Context.getInstance(
                "com.garnetor.wasp.interceptor.InterceptorRepository");
        stub.getInterceptors().insert(ir.getInterceptor(clientInterceptorName), clientInterceptorDirection);
    }

    public void unsetCurrent(Map params) {
        ServiceClient stub = params == null ? null : (ServiceClient) params.get("WebServiceStub");
        if (stub == null || clientInterceptorName == null || clientInterceptorName.length() == 0)
            return;
        InterceptorRepository ir = (InterceptorRepository) Context.getInstance(
                "com.garnetor.wasp.interceptor.InterceptorRepository");
        // Removes the interceptor fetched from the repository under the same name, mirroring the
        // insert in setCurrent.
        stub.getInterceptors().remove(ir.getInterceptor(clientInterceptorName));
    }
}
