package com.garnetor.wasp.security.ssl;

import java.io.IOException;

import org.garnetor.config.Configurable;
import org.garnetor.security.server.Current;
import org.garnetor.transport.Connection;
import org.garnetor.transport.OutputMessage;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.TransportInterceptor;

/**
 *  The SSL Interceptor.
 *
 *  The interceptor which puts the ReceivedCredentials to the current security provider.
 *  When no credentials were preset for the client certificate then the interceptor
 * throws an exception and the request is stopped.
 *  SSL interceptor uses the SSLServerProvider to get the client certificates.
 */
public class SSLInterceptor implements TransportInterceptor {

    public void load (Configurable config) {
    }

    public void destroy () {
    }

    /**
     * Reads the credentials preset for this thread. Retrieving them also clears them, so one
     * preset serves only one request.
     */
    public void intercept (Connection conn, InterceptorChain chain, int pos) throws IOException {        
        try {
            Current current = Current.getInstance();
            SSLServerProvider provider = (SSLServerProvider) current.getProvider("SSL");
            SSLServerProvider.SessionReceivedCredentials creds = provider.getPresetCurrentAccepting();
            // If nothing was preset, the request stops here instead of going on without received
            // credentials.
            if (creds == null) {
                throw new RuntimeException("No user is registered with client certificate or no client certificate present.\nNote that the SSL server authentication provider works only if the server side https transport needs client authentication.");
            } else {
                current.setReceivedCredentials(creds.getReceivedCredentials());
            }
        } catch (Exception e) {
            OutputMessage outputMessage = conn.getOutputMessage();
            if (outputMessage != null) {
                outputMessage.setStatusCode(0);
            }
            throw new IOException("setReceivedCredentials error: "+e);
        }
    }
}
