// Stand-in for the host server runtime: org.ixretia.security.perm.WSInvokePermission, the right
// to invoke the web service at a path. A name ending in "*" covers every path it prefixes.
package org.ixretia.security.perm;

import java.security.BasicPermission;

public class WSInvokePermission extends BasicPermission {

    public WSInvokePermission(String path, String actions) {
        super(path, actions);
    }
}
