// Stand-in for the host server runtime: a service endpoint declared by a deployment descriptor.
package org.ixretia.wasp.dd;

public class ServiceEndpoint {
    private final String path;
    private final String wsdlURI;
    private final ServiceInstance serviceInstance;

    public ServiceEndpoint(String path, String wsdlURI, ServiceInstance serviceInstance) {
        this.path = path;
        this.wsdlURI = wsdlURI;
        this.serviceInstance = serviceInstance;
    }

    public String getPath() {
        return path;
    }

    public String getWsdlURI() {
        return wsdlURI;
    }

    public ServiceInstance getServiceInstance() {
        return serviceInstance;
    }
}
