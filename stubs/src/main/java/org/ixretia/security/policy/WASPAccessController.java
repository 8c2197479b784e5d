// Stand-in for the host security runtime's access controller: one instance per server, of
// the class named by "wasp.ac.impl", made with the properties (the policy is given under
// "wasp.ac.policy.instance").
package org.ixretia.security.policy;

import java.security.AccessControlException;
import java.security.Permission;
import java.util.Map;

public abstract class WASPAccessController {
    private static WASPAccessController singleton;

    public static synchronized void initSingleton(Map properties) {
        String impl = (String) properties.get("wasp.ac.impl");
        try {
            singleton = (WASPAccessController) Class.forName(impl).getConstructor(Map.class).newInstance(properties);
        } catch (ReflectiveOperationException e) {
            throw new org.garnetor.util.RuntimeWrappedException("Cannot create access controller " + impl, e);
        }
    }

    public static void checkPermission(Permission permission) throws AccessControlException {
        WASPAccessController ac;
        synchronized (WASPAccessController.class) {
            ac = singleton;
        }
        if (ac == null)
            throw new AccessControlException("No access controller", permission);
        ac.check(permission);
    }

    protected abstract void check(Permission permission) throws AccessControlException;
}
