// Stand-in for the host server runtime: a service instance around one implementation object.
// It starts active; disable or kill take it out of service (state 1) and destroy the object's
// lifecycle, enable puts it back (state 8) and initializes it again; disable and enable fire
// WSP4003 and WSP4004. Its configuration is the section "ServiceInstance" of its name.
package com.ixretia.wasp.webservice;

import com.ixretia.wasp.monitoring.events.WaspLogEvent;
import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.garnetor.webservice.server.WebServiceContext;
import org.ixretia.wasp.webservice.Initializable;
import org.ixretia.monitoring.EventManager;
import org.ixretia.wasp.webservice.ServiceInstance;

public class ServiceInstanceImpl implements ServiceInstance {
    private final String name;
    private final Object implementation;
    private int state = DISABLED;

    public ServiceInstanceImpl(String name, Object implementation) {
        this.name = name;
        this.implementation = implementation;
        activate();
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized void enable() {
        if (state == ACTIVE)
            return;
        activate();
        fire("WSP4004");
    }

    private synchronized void activate() {
        if (org.ixretia.wasp.Wasp.isInitialized() && !org.ixretia.wasp.Wasp.isStarted()) {
            // made while the server starts: initialized at its start event, when the transports
            // (a servlet's too) know their addresses
            state = ACTIVE;
            org.ixretia.monitoring.EventManager.addListener(com.ixretia.wasp.monitoring.events.LogEventServerStart.TYPE,
                    new org.ixretia.monitoring.EventListener() {
                        public void handle(org.ixretia.monitoring.Event event) {
                            org.ixretia.monitoring.EventManager.removeListener(event.getType(), this);
                            synchronized (ServiceInstanceImpl.this) {
                                if (state == ACTIVE)
                                    initialize();
                            }
                        }
                    });
            return;
        }
        initialize();
        state = ACTIVE;
        notifyAll();
    }

    private void initialize() {
        if (implementation instanceof Initializable)
            ((Initializable) implementation).init(this);
        if (implementation instanceof org.garnetor.webservice.server.Initializable) {
            final ServiceInstance self = this;
            ((org.garnetor.webservice.server.Initializable) implementation).init(new WebServiceContext() {
                public Configurable getServiceConfigurable() {
                    return self.getConfigurable();
                }

                public String getRootPath() {
                    Configurable c = self.getConfigurable();
                    return c == null ? null : c.getReferenceLocation();
                }
            });
        }
    }

    public synchronized void disable() {
        if (state != ACTIVE)
            return;
        kill();
        fire("WSP4003");
    }

    /** The event of a service disabled (WSP4003) or enabled (WSP4004), with the service's name. */
    private void fire(String type) {
        WaspLogEvent event = new WaspLogEvent(type);
        event.getEventParameters().put("service", name.substring(name.indexOf('}') + 1));
        EventManager.fireEvent(event);
    }

    public synchronized void kill() {
        if (state != ACTIVE)
            return;
        state = DISABLED;
        if (implementation instanceof Initializable)
            ((Initializable) implementation).destroy();
        if (implementation instanceof org.garnetor.webservice.server.Initializable)
            ((org.garnetor.webservice.server.Initializable) implementation).destroy();
        notifyAll();
    }

    public synchronized boolean waitForState(int stateMask, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while ((state & stateMask) == 0) {
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                return false;
            wait(left);
        }
        return true;
    }

    public Configurable getConfigurable() {
        return Configurator.getConfigurable("ServiceInstance", name);
    }

    /** The implementation object while the instance is active, otherwise null. */
    public synchronized Object getImplementationObject() {
        return state == ACTIVE ? implementation : null;
    }

    /**
     * A resource of the service's package: here, a resource beside the implementation class (in
     * its Java package).
     */
    public String getResource(String resource) {
        java.net.URL url = implementation.getClass().getResource(resource);
        return url == null ? null : url.toExternalForm();
    }

    public String toString() {
        return name;
    }
}
