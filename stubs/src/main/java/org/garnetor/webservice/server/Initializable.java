// Stand-in for the host web-service runtime: a service told when it is deployed and removed.
package org.garnetor.webservice.server;

public interface Initializable {
    void init(WebServiceContext context);
    void destroy();
}
