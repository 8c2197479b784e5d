// Stand-in for the host server runtime: finds class spaces by name or by class loader. Class
// spaces are registered by name; the server's own class loader is the space "root", which is
// also the answer for an unknown name.
package com.garnetor.wasp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ClassSpaceHelper {
    private static final Map spaces = new HashMap();

    public static synchronized void register(ClassSpace space) {
        spaces.put(space.getName(), space);
    }

    public static synchronized ClassSpace getClassSpace(String name) {
        ClassSpace space = name == null ? null : (ClassSpace) spaces.get(name);
        return space != null ? space : new ClassSpace("root", ClassSpaceHelper.class.getClassLoader());
    }

    public static synchronized ClassSpace getClassSpace(ClassLoader loader) {
        for (Iterator it = spaces.values().iterator(); it.hasNext(); ) {
            ClassSpace space = (ClassSpace) it.next();
            if (space.getClassLoader() == loader)
                return space;
        }
        return new ClassSpace("root", loader);
    }
}
