package org.ixretia.security.perm;

/** State of a service instance: 1 enable, 2 disable, 4 read, 8 start, 16 stop. */
public class WSStatePermission extends WSMaskPermission {
    public WSStatePermission(String name, int mask) {
        super(name, mask);
    }
}
