// Stand-in for the host server runtime: a processing side of a service (an endpoint or a
// client) with its own interceptors and JAX-RPC handlers.
package org.ixretia.wasp.webservice;

public interface Processing {

    Interceptors getInterceptors();

    Handlers getHandlers();
}
