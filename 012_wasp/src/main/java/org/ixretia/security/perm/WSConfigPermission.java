package org.ixretia.security.perm;

/** Configuration of an endpoint or service instance: 1 read, 2 change. */
public class WSConfigPermission extends WSMaskPermission {
    public WSConfigPermission(String name, int mask) {
        super(name, mask);
    }
}
