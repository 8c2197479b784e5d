// Stand-in for the host server runtime: an endpoint listener that is also told after an endpoint
// has been published.
package org.ixretia.wasp.webservice;

public interface IServiceEndpointListener extends ServiceEndpointListener {
    void onPublishDone(ServiceEndpoint endpoint);
}
