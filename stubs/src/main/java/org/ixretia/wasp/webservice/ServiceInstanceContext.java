// Stand-in for the host server runtime: the context of the service instance whose request (or
// loading) a thread processes.
package org.ixretia.wasp.webservice;

public interface ServiceInstanceContext {
    ServiceInstance getServiceInstance();
}
