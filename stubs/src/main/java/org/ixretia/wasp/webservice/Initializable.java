// Stand-in for the host server runtime: a service object that wants to hear when its service
// instance starts and stops.
package org.ixretia.wasp.webservice;

public interface Initializable {
    void init(ServiceInstance instance);

    void destroy();
}
