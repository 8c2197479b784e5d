package com.garnetor.wasp.security.kerberos;

import com.garnetor.wasp.security.providerbase.ServerProviderBase;
import java.util.Map;
import org.garnetor.wasp.security.kerberos.KerberosConfig;

/**
 * The "Kerberos" security provider. Accepting, it puts the Kerberos server interceptor (GSS
 * context establishment and message protection) into the endpoint's chain; initiating, it puts
 * the client interceptor into the stub's chain. Its authenticator logs in to the KDC.
 */
public class KerberosServerProvider extends ServerProviderBase {
    public static final String KERBEROS_CLIENT_INTERCEPTOR_NAME =
        "[system][http://ixretia.com/wasp/app/security_providers][KerberosClientInterceptor]";

    public KerberosServerProvider() {
        names = KERBEROS_SERVER_NAMES;
        serverInterceptorName = KERBEROS_SERVER_INTERCEPTOR_NAME;
        serverInterceptorDirection = 3;
        clientInterceptorName = KERBEROS_CLIENT_INTERCEPTOR_NAME;
        clientInterceptorDirection = 3;
        authenticator = new KrbPrincipalAuthenticator();
        registerInterceptors(KrbServerInterceptor.class, KrbClientInterceptor.class);
    }

    public void resetContexts(Map parameters) {
    }

    public Class getPropertiesIface() {
        return KerberosConfig.class;
    }
}
