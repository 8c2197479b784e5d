package org.ixretia.security.perm;

/** Security mechanisms of an endpoint: 1 read, 2 change. */
public class WSSecurityMechsPermission extends WSMaskPermission {
    public WSSecurityMechsPermission(String name, int mask) {
        super(name, mask);
    }
}
