// Stand-in for the host server runtime: a published endpoint, the path under which a service
// instance is reached, with its interceptors, context and WSDL.
package org.ixretia.wasp.webservice;

import javax.wsdl.Definition;

public abstract class ServiceEndpoint implements Processing {
    /** Service types: a SOAP (POST) endpoint, a raw POST endpoint and a GET endpoint. */
    public static final int SOAP = 0;
    public static final int RAW = 1;
    public static final int GET = 2;

    /** An endpoint at the path for the implementation object, not yet published. */
    public static ServiceEndpoint create(String path, Object implementation) {
        return new com.ixretia.wasp.webservice.ServiceEndpointImpl(path, implementation);
    }

    public abstract String getPath();

    public abstract ServiceInstance getServiceInstance();

    public abstract Interceptors getInterceptors();

    public abstract int getServiceType();

    public abstract ServiceEndpointContext getContext();

    public abstract Definition getWSDL();

    public abstract void setWSDL(Definition wsdl);

    private org.garnetor.config.Configurable configurable;

    /** The endpoint's configuration section, or null. */
    public org.garnetor.config.Configurable getConfigurable() {
        return configurable;
    }

    public void setConfigurable(org.garnetor.config.Configurable configurable) {
        this.configurable = configurable;
    }

    private final Handlers handlers = new Handlers();

    /** The JAX-RPC handlers run around each SOAP request to this endpoint. */
    public Handlers getHandlers() {
        return handlers;
    }

    /**
     * The endpoint's address: on the server's HTTP transport, else the server's base URL (system
     * property wasp.server.url) and the path.
     */
    public String getServiceURL() {
        try {
            String url = org.ixretia.wasp.Wasp.getAbsolutePath("http", getPath());
            if (url != null)
                return url;
        } catch (java.net.MalformedURLException e) {
            // the base URL below
        }
        return System.getProperty("wasp.server.url", "http://localhost:6060") + getPath();
    }
}
