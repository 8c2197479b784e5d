// Stand-in for the host server runtime: a client with its asynchronous callback service.
package com.ixretia.wasp.webservice;

import com.ixretia.wasp.async.AsyncCallbackService;
import java.util.Map;
import org.ixretia.wasp.webservice.ServiceClient;

public class ServiceClientImpl extends ServiceClient {
    private final AsyncCallbackService.Frontend asyncService = new AsyncCallbackService.Frontend();

    public ServiceClientImpl(String url, Class serviceInterface, Map properties) {
        super(url, serviceInterface, properties);
    }

    public AsyncCallbackService.Frontend getAsyncService() {
        return asyncService;
    }
}
