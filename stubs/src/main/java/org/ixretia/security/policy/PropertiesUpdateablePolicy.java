// Stand-in for the host security runtime's policy that grants permissions per principal from
// the policy's properties (securityPreferences/updateablePolicy/properties): a property's name
// is a principal's name, its value the permissions granted to it, separated by ";", each
// "CLASS [NAME [ACTIONS]]" (ACTIONS a number for the masks of the WS*Permission classes). A
// principal not named, and the default principal (an anonymous caller), are granted nothing.
package org.ixretia.security.policy;

import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Principal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PropertiesUpdateablePolicy extends UpdateablePolicy {
    private final Map grants = new HashMap();

    public PropertiesUpdateablePolicy(Map properties) throws ReflectiveOperationException {
        for (Iterator it = properties.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            if ("wasp.policy.impl".equals(e.getKey()) || !(e.getValue() instanceof String))
                continue;
            Permissions p = new Permissions();
            String[] specs = ((String) e.getValue()).split(";");
            for (int i = 0; i < specs.length; i++)
                if (specs[i].trim().length() > 0)
                    p.add(permission(specs[i].trim().split("\\s+", 3)));
            p.setReadOnly();
            grants.put(e.getKey(), p);
        }
    }

    private static Permission permission(String[] spec) throws ReflectiveOperationException {
        Class c = Class.forName(spec[0]);
        if (spec.length == 1)
            return (Permission) c.getConstructor().newInstance();
        if (spec.length == 2)
            return (Permission) c.getConstructor(String.class).newInstance(spec[1]);
        try {
            return (Permission) c.getConstructor(String.class, int.class).newInstance(spec[1], Integer.valueOf(spec[2]));
        } catch (NoSuchMethodException | NumberFormatException e) {
            return (Permission) c.getConstructor(String.class, String.class).newInstance(spec[1], spec[2]);
        }
    }

    public PermissionCollection getPrincipalPermissions(Principal principal, String domain) {
        PermissionCollection p = principal == null ? null : (PermissionCollection) grants.get(principal.getName());
        return p != null ? p : new Permissions();
    }
}
