package com.ixretia.security;

import java.security.NoSuchProviderException;
import org.garnetor.security.client.Current;
import org.garnetor.wasp.WaspSecurity;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.webservice.ServiceClientListener;

/**
 * Gives each client that is looked up the client side's current security provider, unless the
 * client already has one, so that the provider's interceptor works on the client's calls.
 */
public class SecurityClientListener implements ServiceClientListener {
    public void onLookup(ServiceClient client) {
        if (client.getContext().getContextData().get("Stub.securityProvider") != null)
            return;
        String provider;
        try {
            provider = Current.getInstance().getCurrentProvider();
        } catch (RuntimeException e) {
            return; // no default client provider configured
        }
        try {
            WaspSecurity.setInitiatingProvider(client, provider);
        } catch (NoSuchProviderException e) {
            throw new org.garnetor.util.RuntimeWrappedException(e);
        }
    }
}
