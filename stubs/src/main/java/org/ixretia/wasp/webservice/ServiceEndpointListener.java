// Stand-in for the host server runtime: told when an endpoint is published or unpublished.
package org.ixretia.wasp.webservice;

public interface ServiceEndpointListener {
    void onPublish(ServiceEndpoint endpoint) throws PublishException;
    void onUnpublish(ServiceEndpoint endpoint) throws PublishException;
}
