package org.ixretia.security.perm;

/** Management of an endpoint's interceptors: 1 read, 2 change. */
public class WSBManagePermission extends WSMaskPermission {
    public WSBManagePermission(String name, int mask) {
        super(name, mask);
    }
}
