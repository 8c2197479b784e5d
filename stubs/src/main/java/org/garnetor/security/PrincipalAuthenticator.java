// Stand-in for the host security API: turns a name and secret into Credentials.
package org.garnetor.security;

public interface PrincipalAuthenticator {
    AuthResult authenticate(String name, byte[] authData);
    AuthResult continueAuthentication(byte[] responseData, Credentials creds);
}
