// Stand-in for the host server runtime: the service manager, which tells its listeners about
// service instances (e.g. the EJB module, which resolves "jndi:" services).
package com.ixretia.wasp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceManagerImpl {
    private final List listeners = new CopyOnWriteArrayList();

    public void addServiceManagerListener(Object listener) {
        listeners.add(listener);
    }

    public void removeServiceManagerListener(Object listener) {
        listeners.remove(listener);
    }

    public List getServiceManagerListeners() {
        return listeners;
    }
}
