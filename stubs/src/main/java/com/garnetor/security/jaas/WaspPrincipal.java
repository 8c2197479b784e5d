// Stand-in for the host security runtime's principal put into an authenticated JAAS subject.
package com.garnetor.security.jaas;

import java.io.Serializable;
import java.security.Principal;

public class WaspPrincipal implements Principal, Serializable {
    private final String name;

    public WaspPrincipal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return o instanceof WaspPrincipal && ((WaspPrincipal) o).name.equals(name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
