// Stand-in for the host server runtime: configuration view of the Kerberos provider.
package org.garnetor.wasp.security.kerberos;

public interface KerberosConfig {
    boolean isPrivateState();
    boolean getPrivateState();
    /** The identities the server accepts, per service URI. */
    IdentityPreference[] getServiceIdentities();

    interface IdentityPreference {
        String getUri();
        String getIdentity();
    }
    void setPrivateState(boolean privateState);
    String getServiceRealm();
    void setServiceRealm(String serviceRealm);
}
