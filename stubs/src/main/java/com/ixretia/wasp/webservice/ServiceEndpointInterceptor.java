// Stand-in for the host server runtime: the step of the server's interceptor chain that hands a
// request to the interceptors of the endpoint it is for (in their order) and refuses, with 503,
// a request for a service instance that is not active.
package com.ixretia.wasp.webservice;

import java.io.IOException;
import org.garnetor.config.Configurable;
import org.garnetor.transport.Connection;
import org.garnetor.wasp.interceptor.Interceptor;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.StopProcessingException;
import org.garnetor.wasp.interceptor.TransportInterceptor;
import org.ixretia.wasp.webservice.Interceptors;
import org.ixretia.wasp.webservice.Registry;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.ixretia.wasp.webservice.ServiceInstance;

public class ServiceEndpointInterceptor implements TransportInterceptor {
    static final String PROCESSING_MONITOR_KEY =
            "com.garnetor.wasp.interceptor.LockingTransportInterceptorChainImpl.PROCESSING_MONITOR_KEY";

    public void load(Configurable config) {
    }

    public void destroy() {
    }

    public void intercept(Connection connection, InterceptorChain chain, int position) throws IOException, StopProcessingException {
        ServiceEndpoint endpoint = Registry.getServiceEndpoint(connection.getURI().getPath());
        if (endpoint == null)
            return;
        org.ixretia.wasp.webservice.Current.setServiceEndpointContext(endpoint.getContext());
        org.ixretia.wasp.webservice.Current.setProcessingType(2);
        ServiceInstance instance = endpoint.getServiceInstance();
        if (instance != null && instance.getState() != ServiceInstance.ACTIVE) {
            if (connection.getOutputMessage() != null) {
                connection.getOutputMessage().setStatusCode(503);
                connection.getOutputMessage().close();
            }
            throw new StopProcessingException("Service instance " + instance + " is not active");
        }
        // the processing monitor of the endpoint (a governed service) may refuse or hold the call
        // (a com.garnetor.wasp.interceptor.ProcessingMonitor, a type of the interceptor part)
        Object monitor = endpoint.getContext().getContextData().get(PROCESSING_MONITOR_KEY);
        if (monitor != null) {
            try {
                monitor.getClass().getMethod("onEnterProcessing", Connection.class).invoke(monitor, connection);
            } catch (java.lang.reflect.InvocationTargetException e) {
                // the monitor refuses the call (e.g. a disabled proxy)
                if (connection.getOutputMessage() != null) {
                    connection.getOutputMessage().setStatusCode(503);
                    connection.getOutputMessage().close();
                }
                throw new StopProcessingException("Refused: " + e.getCause().getMessage());
            } catch (ReflectiveOperationException e) {
                throw new IOException("Not a processing monitor: " + monitor, e);
            }
        }
        Interceptors interceptors = endpoint.getInterceptors();
        for (int i = 0; i < interceptors.size(); i++) {
            Interceptor interceptor = interceptors.get(i);
            if (interceptor instanceof TransportInterceptor)
                ((TransportInterceptor) interceptor).intercept(connection, chain, position);
        }
    }
}
