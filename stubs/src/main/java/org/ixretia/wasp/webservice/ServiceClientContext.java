// Stand-in for the host server runtime: the context data of a client (stub) and the client.
package org.ixretia.wasp.webservice;

public interface ServiceClientContext extends CallContext {
    /** The client, or null when the context is only the call's. */
    ServiceClient getServiceClient();
}
