// Stand-in for the host server runtime: a named class space (the class loader of a deployed
// package or of the server itself).
package com.garnetor.wasp;

public class ClassSpace {
    private final String name;
    private final ClassLoader classLoader;

    public ClassSpace(String name, ClassLoader classLoader) {
        this.name = name;
        this.classLoader = classLoader;
    }

    public String getName() {
        return name;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }
}
