// Stand-in for the host security runtime's default policy: every principal is granted all
// permissions.
package org.ixretia.security.policy;

import java.security.AllPermission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Principal;
import java.util.Map;

public class AcceptingUpdateablePolicy extends UpdateablePolicy {
    public AcceptingUpdateablePolicy(Map properties) {
    }

    public PermissionCollection getPrincipalPermissions(Principal principal, String domain) {
        Permissions p = new Permissions();
        p.add(new AllPermission());
        return p;
    }
}
