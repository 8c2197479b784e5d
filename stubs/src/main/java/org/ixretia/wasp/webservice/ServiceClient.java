// Stand-in for the host server runtime: the client side of a service, its address, the
// interface it is called through, lookup properties and client context data.
package org.ixretia.wasp.webservice;

import java.util.HashMap;
import java.util.Map;

public class ServiceClient implements Processing {
    private String url;
    private final Class serviceInterface;
    private final Map properties;
    private final Map contextData = new HashMap();

    protected ServiceClient(String url, Class serviceInterface, Map properties) {
        this.url = url;
        this.serviceInterface = serviceInterface;
        this.properties = properties == null ? new HashMap() : new HashMap(properties);
    }

    public static ServiceClient create() {
        return new ServiceClient(null, null, null);
    }

    public static ServiceClient create(String url) {
        return new ServiceClient(url, null, null);
    }

    public static ServiceClient create(String url, Class serviceInterface) {
        return new ServiceClient(url, serviceInterface, null);
    }

    public static ServiceClient create(String url, Class serviceInterface, Map properties) {
        return new ServiceClient(url, serviceInterface, properties);
    }

    public String getServiceURL() {
        return url;
    }

    public Class getServiceInterface() {
        return serviceInterface;
    }

    public Map getProperties() {
        return properties;
    }

    /** The client's context; its data travels with the calls made through the client. */
    public ServiceClientContext getContext() {
        final ServiceClient self = this;
        return new ServiceClientContext() {
            public Map getContextData() {
                return contextData;
            }

            public ServiceClient getServiceClient() {
                return self;
            }
        };
    }

    private final Interceptors interceptors = new com.ixretia.wasp.webservice.InterceptorsImpl();
    private org.garnetor.config.Configurable configurable;

    /** The interceptors put on this client's calls. */
    public Interceptors getInterceptors() {
        return interceptors;
    }

    /** The client's configuration section, or null. */
    public org.garnetor.config.Configurable getConfigurable() {
        return configurable;
    }

    public void setConfigurable(org.garnetor.config.Configurable configurable) {
        this.configurable = configurable;
    }

    private final Handlers handlers = new Handlers();
    private final Map callData = new HashMap();

    /** The JAX-RPC handlers run around each call made through this client. */
    public Handlers getHandlers() {
        return handlers;
    }

    /** The context of the calls made through this client (e.g. the transport connection used). */
    public CallContext getCallContext() {
        return () -> callData;
    }

    private String asyncEndpointPath;
    private String wsdlLocation;

    /** The path of the endpoint where the client's asynchronous answers arrive, or null. */
    public String getAsyncEndpointPath() {
        return asyncEndpointPath;
    }

    public void setAsyncEndpointPath(String path) {
        asyncEndpointPath = path;
    }

    /** Where the service's WSDL was read from, or null. */
    public String getWSDLLocation() {
        return wsdlLocation;
    }

    public void setWSDLLocation(String location) {
        wsdlLocation = location;
    }

    public void setServiceURL(String url) {
        this.url = url;
    }

    /** A proxy of the interface whose calls go to the service at this client's address. */
    public Object createProxy(Class serviceInterface) throws LookupException {
        try {
            return Registry.lookup(new ServiceClient(url, serviceInterface, properties));
        } catch (LookupException notHere) {
            // not a service of this server: the service at the (WSDL) address, over HTTP
            if (url == null || !(url.startsWith("http:") || url.startsWith("https:")))
                throw notHere;
            return com.ixretia.wasp.webservice.SoapHttpProxy.create(url, serviceInterface);
        }
    }
}
