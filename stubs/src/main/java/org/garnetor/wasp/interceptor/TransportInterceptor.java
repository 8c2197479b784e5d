// Stand-in for the host runtime's transport interceptor: it sees (and may wrap the messages of)
// each connection before the service does.
package org.garnetor.wasp.interceptor;

import java.io.IOException;
import org.garnetor.config.Configurable;
import org.garnetor.transport.Connection;

public interface TransportInterceptor extends Interceptor {
    void load(Configurable config) throws org.garnetor.wasp.WaspInternalException;
    void intercept(Connection connection, InterceptorChain chain, int position)
            throws IOException, StopProcessingException;
    void destroy();
}
