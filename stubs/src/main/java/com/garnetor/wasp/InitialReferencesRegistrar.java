// Stand-in for the host runtime's registry of initial references: objects that modules
// publish under a name for other parts (kept in the Context under that name).
package com.garnetor.wasp;

import org.garnetor.wasp.Context;

public class InitialReferencesRegistrar {
    public static void addInitialReference(String name, Object reference) {
        Context.register(name, reference);
    }

    public static void removeInitialReference(String name) {
        Context.unregister(name);
    }
}
