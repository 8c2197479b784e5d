// Stand-in for the host server runtime: the interceptor repository kept in memory; the server
// has one, so every instance sees the same interceptors.
package com.garnetor.wasp.interceptor;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.garnetor.wasp.interceptor.Interceptor;

public class InterceptorRepositoryImpl implements InterceptorRepository {
    private static final Map interceptors = new LinkedHashMap();

    public synchronized Interceptor getInterceptor(String name) {
        return (Interceptor) interceptors.get(name);
    }

    public synchronized void addInterceptor(String name, Interceptor interceptor) {
        interceptors.put(name, interceptor);
    }

    public synchronized void addInterceptorIfNotExists(String name, Class interceptorClass) throws Exception {
        if (!interceptors.containsKey(name))
            interceptors.put(name, interceptorClass.getConstructor().newInstance());
    }

    public synchronized void removeInterceptor(String name) {
        interceptors.remove(name);
    }

    public synchronized Set getInterceptorNames() {
        return new HashSet(interceptors.keySet());
    }
}
