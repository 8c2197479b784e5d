// Stand-in for the host security API: the outcome of a PrincipalAuthenticator call
// (resultCode 0 = success with creds, otherwise failure with errorReason).
package org.garnetor.security;

public class AuthResult {
    public int resultCode;
    public Credentials creds;
    public RuntimeException errorReason;
}
