// Stand-in for the host server runtime: told when a client (stub) for a service is looked up.
package org.ixretia.wasp.webservice;

public interface ServiceClientListener {
    void onLookup(ServiceClient client);
}
