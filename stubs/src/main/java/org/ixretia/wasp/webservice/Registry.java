// Stand-in for the host server runtime: the registry of published endpoints, keyed by path,
// and the lookup of a client for a service. It mirrors the services the server (Wasp) serves:
// an endpoint published here is served there, and a service the server publishes from its
// configuration becomes an endpoint here when the registry is next asked. Only services of
// this server are looked up: a client address is resolved to the endpoint under its path.
package org.ixretia.wasp.webservice;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import org.ixretia.wasp.Wasp;

public class Registry {
    private static final Map endpoints = new LinkedHashMap();
    /** path to the object the server serves there */
    private static final Map served = new LinkedHashMap();
    /** paths whose endpoint is being made */
    private static final java.util.Set adopting = new java.util.HashSet();
    private static final java.util.List endpointListeners = new java.util.concurrent.CopyOnWriteArrayList();
    private static final java.util.List clientListeners = new java.util.concurrent.CopyOnWriteArrayList();

    public static void addListener(ServiceEndpointListener listener) {
        endpointListeners.add(listener);
    }

    public static void addListener(ServiceClientListener listener) {
        clientListeners.add(listener);
    }

    public static void removeListener(Object listener) {
        endpointListeners.remove(listener);
        clientListeners.remove(listener);
    }

    /** Forgets the endpoints and listeners (the server's shutdown). */
    public static void reset() {
        endpointListeners.clear();
        clientListeners.clear();
        synchronized (endpoints) {
            endpoints.clear();
            served.clear();
        }
    }

    public static ServiceEndpoint publish(String path, Object implementation) throws PublishException {
        ServiceEndpoint endpoint = ServiceEndpoint.create(path, implementation);
        publish(endpoint);
        return endpoint;
    }

    /** Tells the listeners first; one that refuses stops the publishing. */
    public static void publish(ServiceEndpoint endpoint) throws PublishException {
        announce(endpoint);
        Object implementation;
        try {
            implementation = endpoint.getServiceInstance() == null ? null
                    : endpoint.getServiceInstance().getImplementationObject();
        } catch (ReflectiveOperationException e) {
            throw new PublishException("Cannot make the service at " + endpoint.getPath(), e);
        }
        synchronized (endpoints) {
            endpoints.put(endpoint.getPath(), endpoint);
            served.put(endpoint.getPath(), implementation);
        }
        Wasp.publish(endpoint.getPath(), implementation);
        published(endpoint);
    }

    /**
     * Gives the endpoint its configuration (its binding section, else a section of its own that
     * is not stored) and tells the listeners it is being published.
     */
    private static void announce(ServiceEndpoint endpoint) throws PublishException {
        if (endpoint.getConfigurable() == null && Wasp.isInitialized()) {
            org.garnetor.config.Configurable binding = new com.ixretia.wasp.webservice.PersistentConfigurationImpl()
                    .getServiceEndpointConfiguration(endpoint);
            endpoint.setConfigurable(binding != null ? binding : org.garnetor.config.Configurator.newRuntimeConfigurable());
        }
        for (int i = 0; i < endpointListeners.size(); i++)
            ((ServiceEndpointListener) endpointListeners.get(i)).onPublish(endpoint);
    }

    private static void published(ServiceEndpoint endpoint) {
        for (int i = 0; i < endpointListeners.size(); i++)
            if (endpointListeners.get(i) instanceof IServiceEndpointListener)
                ((IServiceEndpointListener) endpointListeners.get(i)).onPublishDone(endpoint);
    }

    public static void unpublish(String path) throws PublishException {
        ServiceEndpoint endpoint = getServiceEndpoint(path);
        if (endpoint != null)
            for (int i = 0; i < endpointListeners.size(); i++)
                ((ServiceEndpointListener) endpointListeners.get(i)).onUnpublish(endpoint);
        synchronized (endpoints) {
            endpoints.remove(path);
            served.remove(path);
        }
        Wasp.unpublish(path);
    }

    public static ServiceEndpoint getServiceEndpoint(String path) {
        sync();
        synchronized (endpoints) {
            return (ServiceEndpoint) endpoints.get(path);
        }
    }

    public static ServiceEndpoint[] getServiceEndpoints() {
        sync();
        synchronized (endpoints) {
            return (ServiceEndpoint[]) endpoints.values().toArray(new ServiceEndpoint[endpoints.size()]);
        }
    }

    /**
     * Drops the endpoints the server no longer serves and adds those it serves now, published as
     * by publish. An endpoint is made outside the lock, since making it starts the service, which
     * may ask the registry.
     */
    private static void sync() {
        Map services = Wasp.getServices();
        java.util.List adopt = new java.util.ArrayList();
        synchronized (endpoints) {
            for (Iterator it = endpoints.keySet().iterator(); it.hasNext(); ) {
                Object path = it.next();
                if (services.get(path) == null || services.get(path) != served.get(path)) {
                    it.remove();
                    served.remove(path);
                }
            }
            for (Iterator it = services.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                if (!endpoints.containsKey(e.getKey()) && adopting.add(e.getKey()))
                    adopt.add(e);
            }
        }
        for (int i = 0; i < adopt.size(); i++) {
            Map.Entry e = (Map.Entry) adopt.get(i);
            try {
                ServiceEndpoint endpoint = ServiceEndpoint.create((String) e.getKey(), e.getValue());
                announce(endpoint);
                synchronized (endpoints) {
                    endpoints.put(e.getKey(), endpoint);
                    served.put(e.getKey(), e.getValue());
                }
                published(endpoint);
            } catch (PublishException x) {
                throw new IllegalStateException("Cannot publish the service at " + e.getKey(), x);
            } finally {
                synchronized (endpoints) {
                    adopting.remove(e.getKey());
                }
            }
        }
    }

    /**
     * A proxy of the client's interface whose calls go to the same-named methods of the object
     * published at the path of the client's address.
     */
    public static Object lookup(ServiceClient client) throws LookupException {
        for (int i = 0; i < clientListeners.size(); i++)
            ((ServiceClientListener) clientListeners.get(i)).onLookup(client);
        String url = client.getServiceURL();
        String path = url == null ? null : java.net.URI.create(url).getPath();
        final ServiceEndpoint endpoint = path == null ? null : getServiceEndpoint(path);
        if (endpoint == null || endpoint.getServiceInstance() == null)
            throw new LookupException("No service published at " + url);
        Class iface = client.getServiceInterface();
        Object target;
        try {
            target = endpoint.getServiceInstance().getImplementationObject();
        } catch (ReflectiveOperationException e) {
            throw new LookupException("Cannot make the service at " + url + ": " + e);
        }
        if (iface == null || iface.isInstance(target))
            return target;
        return Proxy.newProxyInstance(iface.getClassLoader(), new Class[] {iface}, (proxy, method, args) -> {
            Object t = endpoint.getServiceInstance().getImplementationObject();
            if (t == null)
                throw new IllegalStateException("Service at " + url + " is not active");
            Method m = t.getClass().getMethod(method.getName(), method.getParameterTypes());
            try {
                return m.invoke(t, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }
}
