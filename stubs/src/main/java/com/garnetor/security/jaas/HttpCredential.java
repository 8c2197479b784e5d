// Stand-in for the host security runtime: a name and password for HTTP authentication kept
// as a JAAS private credential.
package com.garnetor.security.jaas;

public class HttpCredential {
    private final String name;
    private final String password;

    public HttpCredential(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public String getName() { return name; }
    public String getPassword() { return password; }
}
