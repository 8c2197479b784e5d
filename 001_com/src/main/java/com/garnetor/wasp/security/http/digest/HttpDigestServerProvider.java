package com.garnetor.wasp.security.http.digest;

import com.garnetor.wasp.security.providerbase.PrincipalAuthenticatorBase;
import com.garnetor.wasp.security.providerbase.ServerProviderBase;
import java.util.Map;
import org.garnetor.wasp.security.http.digest.HttpDigestConfig;

/**
 * The "HttpDigest" security provider. Accepting, it puts the HTTP Digest server interceptor
 * (challenges, nonce contexts) into the endpoint's chain; initiating, it puts the client
 * interceptor, which answers the challenges with the caller's "HttpDigest" name and password,
 * into the stub's chain. Its properties are the HttpDigestConfig settings.
 */
public class HttpDigestServerProvider extends ServerProviderBase {
    public static final String HTTP_DIGEST_CLIENT_INTERCEPTOR_NAME =
        "[system][http://ixretia.com/wasp/app/security_providers][HttpDigestClientInterceptor]";

    public HttpDigestServerProvider() {
        names = HTTP_DIGEST_SERVER_NAMES;
        serverInterceptorName = HTTP_DIGEST_SERVER_INTERCEPTOR_NAME;
        serverInterceptorDirection = 3;
        clientInterceptorName = HTTP_DIGEST_CLIENT_INTERCEPTOR_NAME;
        clientInterceptorDirection = 3;
        authenticator = new PrincipalAuthenticatorBase(names[0], "Credentials", true);
        registerInterceptors(ServerInterceptor.class, ClientInterceptor.class);
    }

    public void resetContexts(Map parameters) {
    }

    public Class getPropertiesIface() {
        return HttpDigestConfig.class;
    }
}
