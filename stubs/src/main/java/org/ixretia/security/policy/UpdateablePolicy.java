// Stand-in for the host security runtime's authorization policy: one instance per server,
// of the class named by "wasp.policy.impl", made with the policy properties.
package org.ixretia.security.policy;

import java.security.PermissionCollection;
import java.security.Principal;
import java.util.Map;

public abstract class UpdateablePolicy {
    private static UpdateablePolicy singleton;

    public static synchronized UpdateablePolicy initSingleton(Map properties) {
        if (singleton != null)
            throw new SecurityException("Singleton of WASPAccessController is already initialized!");
        String impl = (String) properties.get("wasp.policy.impl");
        try {
            singleton = (UpdateablePolicy) Class.forName(impl).getConstructor(Map.class).newInstance(properties);
        } catch (ReflectiveOperationException e) {
            throw new org.garnetor.util.RuntimeWrappedException("Cannot create policy " + impl, e);
        }
        return singleton;
    }

    public static synchronized UpdateablePolicy getUpdateablePolicy() {
        return singleton;
    }

    /** The permissions granted to the principal (null: the default ones) in the given domain. */
    public abstract PermissionCollection getPrincipalPermissions(Principal principal, String domain);

    public void destroy() {
        synchronized (UpdateablePolicy.class) {
            if (singleton == this)
                singleton = null;
        }
    }
}
