package org.ixretia.security.perm;

import java.security.BasicPermission;

/** Permission to read a deployed package, named by its encoded name ("*" and "prefix*" allowed). */
public class WASPGetPermission extends BasicPermission {
    public WASPGetPermission(String name) {
        super(name);
    }

    public boolean implies(java.security.Permission p) {
        return p != null && p.getClass() == getClass() && WSMaskPermission.nameCovers(getName(), p.getName());
    }

    /** None of its own: a granted set then asks implies of each grant, so "prefix*" covers. */
    public java.security.PermissionCollection newPermissionCollection() {
        return null;
    }
}
