// Stand-in for the host server runtime: a published endpoint with its service instance,
// interceptors, context data, WSDL and service mediators. An endpoint made for an object names
// its instance like a deployed instance with neither context nor namespace: "{}" + path.
package com.ixretia.wasp.webservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.wsdl.Definition;
import org.ixretia.wasp.webservice.Interceptors;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.ixretia.wasp.webservice.ServiceEndpointContext;
import org.ixretia.wasp.webservice.ServiceInstance;

public class ServiceEndpointImpl extends ServiceEndpoint {
    private final String path;
    private final ServiceInstanceImpl instance;
    private final InterceptorsImpl interceptors = new InterceptorsImpl();
    private final Map contextData = new HashMap();
    private final List mediators = new ArrayList();
    private int serviceType = SOAP;
    private Definition wsdl;

    public ServiceEndpointImpl(String path, Object implementation) {
        this(path, implementation instanceof ServiceInstanceImpl ? (ServiceInstanceImpl) implementation
                : new ServiceInstanceImpl("{}" + path, implementation));
    }

    public ServiceEndpointImpl(String path, ServiceInstanceImpl instance) {
        this.path = path;
        this.instance = instance;
    }

    /** An endpoint of the server's own services. */
    public static final int TYPE_SERVICE = 0;
    /** The endpoint where a client's asynchronous answers arrive (its client is "async.client" of the context data). */
    public static final int TYPE_ASYNC_CALLBACK = 1;

    private int type = TYPE_SERVICE;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public ServiceInstance getServiceInstance() {
        return instance;
    }

    public Interceptors getInterceptors() {
        return interceptors;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public ServiceEndpointContext getContext() {
        final ServiceEndpoint self = this;
        return new ServiceEndpointContext() {
            public Map getContextData() {
                return contextData;
            }

            public ServiceEndpoint getServiceEndpoint() {
                return self;
            }
        };
    }

    public Definition getWSDL() {
        return wsdl;
    }

    public void setWSDL(Definition wsdl) {
        this.wsdl = wsdl;
    }

    /** The service mediators called around each invocation (e.g. authorization). */
    public List getMediators() {
        return mediators;
    }
}
