// The interceptor repository kept in memory; the server
// has one, so every instance sees the same interceptors.
package com.garnetor.wasp.interceptor;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.garnetor.wasp.interceptor.Interceptor;

/**
 * Keeps interceptors in one static, insertion-ordered map shared by every instance of this class,
 * and each access locks that map. addInterceptor replaces an entry of the same name;
 * addInterceptorIfNotExists builds one through the class's public no-argument constructor, and
 * only when the name is free.
 */
public class InterceptorRepositoryImpl implements InterceptorRepository {
    private static final Map interceptors = new LinkedHashMap();

    public Interceptor getInterceptor(String name) {
        synchronized (interceptors) {
            return (Interceptor) interceptors.get(name);
        }
    }

    public void addInterceptor(String name, Interceptor interceptor) {
        synchronized (interceptors) {
            interceptors.put(name, interceptor);
        }
    }

    public void addInterceptorIfNotExists(String name, Class interceptorClass) throws Exception {
        synchronized (interceptors) {
            if (!interceptors.containsKey(name))
                interceptors.put(name, interceptorClass.getConstructor().newInstance());
        }
    }

    public void removeInterceptor(String name) {
        synchronized (interceptors) {
            interceptors.remove(name);
        }
    }

    public Set getInterceptorNames() {
        synchronized (interceptors) {
            // Returns a copy, so callers can iterate while the map changes; the HashSet drops the
            // insertion order.
            return new HashSet(interceptors.keySet());
        }
    }
}
