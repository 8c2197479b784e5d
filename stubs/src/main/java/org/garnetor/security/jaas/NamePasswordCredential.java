// Stand-in for the host security API: a name and password kept as a JAAS private credential.
package org.garnetor.security.jaas;

public class NamePasswordCredential {
    private final String name;
    private final String password;

    public NamePasswordCredential(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public String getName() { return name; }
    public String getPassword() { return password; }
}
