// Stand-in for the host security runtime's default access controller: a permission is
// granted when the policy grants it to one of the principals of the call's received
// credentials (or, with none, to the default principal).
package com.ixretia.security.policy;

import java.security.AccessControlException;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Principal;
import java.util.Iterator;
import java.util.Map;
import org.garnetor.security.server.ReceivedCredentials;
import org.ixretia.security.policy.UpdateablePolicy;
import org.ixretia.security.policy.WASPAccessController;

public class PolicyAccessController extends WASPAccessController {
    private final UpdateablePolicy policy;

    public PolicyAccessController(Map properties) {
        this.policy = (UpdateablePolicy) properties.get("wasp.ac.policy.instance");
    }

    protected void check(Permission permission) throws AccessControlException {
        ReceivedCredentials rc = null;
        if (org.ixretia.wasp.webservice.Current.getCallContext() != null)
            rc = org.garnetor.security.server.Current.getInstance().getReceivedCredentials();
        if (rc == null) {
            if (implies(null, permission))
                return;
        } else {
            for (Iterator it = rc.getSubject().getPrincipals().iterator(); it.hasNext(); )
                if (implies((Principal) it.next(), permission))
                    return;
        }
        throw new AccessControlException("Access denied: " + permission, permission);
    }

    private boolean implies(Principal principal, Permission permission) {
        PermissionCollection pc = policy.getPrincipalPermissions(principal, null);
        return pc != null && pc.implies(permission);
    }
}
