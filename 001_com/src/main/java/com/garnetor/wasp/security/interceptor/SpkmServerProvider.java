package com.garnetor.wasp.security.interceptor;

import com.garnetor.wasp.security.providerbase.ServerProviderBase;
import com.garnetor.wasp.interceptor.InterceptorRepository;
import java.util.Map;
import org.garnetor.wasp.Context;

/**
 * The "SPKM" security provider. Accepting, it puts the SPKM server interceptor (messages secured
 * in a context the session manager established) into the endpoint's chain; initiating, it puts
 * the client interceptor, which establishes the context with the session manager and secures the
 * messages, into the stub's chain.
 */
public class SpkmServerProvider extends ServerProviderBase {
    public static final String SPKM_CLIENT_INTERCEPTOR_NAME =
        "[system][http://ixretia.com/wasp/app/security_providers][GSSClientInterceptor]";

    public SpkmServerProvider() {
        names = SPKM_SERVER_NAMES;
        serverInterceptorName = SPKM_SERVER_INTERCEPTOR_NAME;
        serverInterceptorDirection = 3;
        clientInterceptorName = SPKM_CLIENT_INTERCEPTOR_NAME;
        clientInterceptorDirection = 3;
        registerInterceptors(ServerInterceptor.class, ClientInterceptor.class);
        // the client interceptor takes its GSS manager when loaded
        ((ClientInterceptor) ((InterceptorRepository) Context.getInstance(
            "com.garnetor.wasp.interceptor.InterceptorRepository")).getInterceptor(clientInterceptorName)).load(null);
    }

    public void resetContexts(Map parameters) {
    }

    public Class getPropertiesIface() {
        return null;
    }
}
