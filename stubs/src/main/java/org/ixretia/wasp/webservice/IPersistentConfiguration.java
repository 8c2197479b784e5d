// Stand-in for the host server runtime: where the runtime finds the configuration sections of
// published endpoints and of their interceptors.
package org.ixretia.wasp.webservice;

import org.garnetor.config.Configurable;

public interface IPersistentConfiguration {
    /** The binding section of the endpoint ("ServiceBinding" or "GetServiceBinding"), or null. */
    Configurable getServiceEndpointConfiguration(ServiceEndpoint endpoint);

    /** The section of the interceptor at that position of the endpoint, or null. */
    Configurable getInterceptorConfiguration(int position, ServiceEndpoint endpoint);
}
