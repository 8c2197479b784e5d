package com.garnetor.wasp.security.http.basic;

import com.garnetor.wasp.security.providerbase.PrincipalAuthenticatorBase;
import com.garnetor.wasp.security.providerbase.ServerProviderBase;
import java.util.Map;

/**
 * The "HttpBasic" security provider. Accepting, it puts the HTTP Basic server interceptor into the
 * endpoint's chain; initiating, it puts the client interceptor, which sends the caller's
 * "HttpBasic" name and password, into the stub's chain. The interceptors are registered in the
 * interceptor repository once, under the names of this provider.
 */
public class HttpBasicServerProvider extends ServerProviderBase {
    public static final String HTTP_BASIC_CLIENT_INTERCEPTOR_NAME =
        "[system][http://ixretia.com/wasp/app/security_providers][HttpBasicClientInterceptor]";

    public HttpBasicServerProvider() {
        names = HTTP_BASIC_SERVER_NAMES;
        serverInterceptorName = HTTP_BASIC_SERVER_INTERCEPTOR_NAME;
        serverInterceptorDirection = 3;
        clientInterceptorName = HTTP_BASIC_CLIENT_INTERCEPTOR_NAME;
        clientInterceptorDirection = 3;
        // client credentials: name and password kept for the client interceptor to send
        authenticator = new PrincipalAuthenticatorBase(names[0], "Credentials", true);
        registerInterceptors(ServerInterceptor.class, ClientInterceptor.class);
    }

    public void resetContexts(Map parameters) {
    }

    public Class getPropertiesIface() {
        return null;
    }
}
