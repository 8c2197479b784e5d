// Stand-in for the host security runtime's mapping of a name that a mechanism (Kerberos,
// SPKM, a sign-in service) already authenticated: any non-empty name is accepted.
package com.garnetor.security.jaas;

public class NameMappingLoginModule extends WaspLoginModule {
    protected String authenticate() {
        String name = handler.getName();
        return name == null || name.length() == 0 ? null : name;
    }
}
