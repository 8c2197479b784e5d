// Stand-in for the host security runtime's client-side authenticator: the same JAAS login as
// the server side one.
package com.garnetor.security.client;

public class PrincipalAuthenticatorImpl extends com.garnetor.security.server.PrincipalAuthenticatorImpl {
    public PrincipalAuthenticatorImpl(String providerName, String loginContextName) {
        super(providerName, loginContextName);
    }
}
