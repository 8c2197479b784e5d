// Stand-in for the host web-service runtime: what a deployed service knows of its deployment
// (its configuration section and the URL of its root folder).
package org.garnetor.webservice.server;

import org.garnetor.config.Configurable;

public interface WebServiceContext {
    Configurable getServiceConfigurable();
    String getRootPath();
}
