// Stand-in for the host runtime's registry of named singletons. A name is either registered
// (by the server at start, from its configuration, or by a module), or, for "threadlocal:X",
// a ThreadLocal made on first use, or the name of a class with a public no-argument
// constructor, which is made once on first use.
package org.garnetor.wasp;

import java.util.HashMap;
import java.util.Map;

public final class Context {
    private static final Map instances = new HashMap();
    private static final Map implementations = new HashMap();

    private Context() {
    }

    public static Object getInstance(Class type) {
        return getInstance(type.getName());
    }

    public static synchronized Object getInstance(String name) {
        Object instance = instances.get(name);
        if (instance != null || instances.containsKey(name))
            return instance;
        if (name.startsWith("threadlocal:")) {
            instance = new ThreadLocal();
        } else {
            String className = (String) implementations.get(name);
            try {
                Class c = Class.forName(className != null ? className : name);
                if (c.isInterface() || java.lang.reflect.Modifier.isAbstract(c.getModifiers()))
                    return null;
                instance = c.getConstructor().newInstance();
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                return null;
            } catch (ReflectiveOperationException e) {
                throw new org.garnetor.util.RuntimeWrappedException("Cannot create " + name, e);
            }
        }
        instances.put(name, instance);
        return instance;
    }

    public static synchronized boolean isRegistered(Class type) {
        return instances.containsKey(type.getName()) || implementations.containsKey(type.getName());
    }

    /** Registers the instance under the name. */
    public static synchronized void register(String name, Object instance) {
        instances.put(name, instance);
    }

    /** Names the class that is made on first use of the name. */
    public static synchronized void registerImplementation(String name, String className) {
        implementations.put(name, className);
    }

    /** Forgets every instance and implementation (the server's shutdown). */
    public static synchronized void clear() {
        instances.clear();
        implementations.clear();
    }

    /** Forgets the instance registered under the name. */
    public static synchronized void unregister(String name) {
        instances.remove(name);
    }
}
