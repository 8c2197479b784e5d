// Stand-in for the host server runtime: the service manager, which asks its listeners for the
// object that serves a service whose implementation is not a class name (e.g. the EJB module,
// which resolves "jndi:" services).
package com.ixretia.wasp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceManagerImpl {
    private final List listeners = new CopyOnWriteArrayList();

    /** A listener that may supply the object serving a named implementation. */
    public interface ServiceObjectSupplier {
        /** The object serving the implementation, or null when the name is not one of its kind. */
        Object getServiceObject(String implementationName) throws Exception;
    }

    public void addServiceManagerListener(Object listener) {
        listeners.add(listener);
    }

    public void removeServiceManagerListener(Object listener) {
        listeners.remove(listener);
    }

    public List getServiceManagerListeners() {
        return listeners;
    }

    /** The object the first listener supplies for the implementation name, or null. */
    public Object getServiceObject(String implementationName) throws Exception {
        for (int i = 0; i < listeners.size(); i++) {
            Object l = listeners.get(i);
            Object service = l instanceof ServiceObjectSupplier ? ((ServiceObjectSupplier) l).getServiceObject(implementationName) : null;
            if (service != null)
                return service;
        }
        return null;
    }
}
