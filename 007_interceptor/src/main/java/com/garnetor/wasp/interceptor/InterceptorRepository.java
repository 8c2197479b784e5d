// The server's interceptors by name, from which the
// endpoints' interceptor lists are filled.
package com.garnetor.wasp.interceptor;

import java.util.Set;
import org.garnetor.wasp.interceptor.Interceptor;

public interface InterceptorRepository {
    Interceptor getInterceptor(String name);

    void addInterceptor(String name, Interceptor interceptor);

    /** Adds a new instance of the class under the name, unless the name is taken. */
    void addInterceptorIfNotExists(String name, Class interceptorClass) throws Exception;

    void removeInterceptor(String name);

    Set getInterceptorNames();
}
