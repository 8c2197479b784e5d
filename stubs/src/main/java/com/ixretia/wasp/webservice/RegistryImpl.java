// Stand-in for the host server runtime: the registry object the server keeps in the Context
// as "org.ixretia.wasp.webservice.IRegistry"; it finds service instances by name.
package com.ixretia.wasp.webservice;

import com.garnetor.wasp.server.DisabledServiceException;
import com.ixretia.wasp.ServiceManagerImpl;
import org.ixretia.wasp.webservice.Registry;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.ixretia.wasp.webservice.ServiceInstance;

public class RegistryImpl extends ServiceManagerImpl {
    /** The published instance of that name; a disabled one is refused. */
    public ServiceInstanceImpl getServiceInstanceObject(String name) throws ClassNotFoundException, DisabledServiceException {
        ServiceEndpoint[] endpoints = Registry.getServiceEndpoints();
        for (int i = 0; i < endpoints.length; i++) {
            ServiceInstance instance = endpoints[i].getServiceInstance();
            if (instance instanceof ServiceInstanceImpl && instance.toString().equals(name)) {
                if (instance.getState() == ServiceInstance.DISABLED)
                    throw new DisabledServiceException("Service instance " + name + " is disabled");
                return (ServiceInstanceImpl) instance;
            }
        }
        throw new ClassNotFoundException("No service instance " + name);
    }

    /** Set to TRUE on this thread when an interceptor has already answered the request with a fault. */
    public static final ThreadLocal faultGenerated = new ThreadLocal();

    public void addListener(org.ixretia.wasp.webservice.ServiceEndpointListener listener) {
        org.ixretia.wasp.webservice.Registry.addListener(listener);
    }
}
