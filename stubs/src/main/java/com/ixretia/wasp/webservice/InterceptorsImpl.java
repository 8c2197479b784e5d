// Stand-in for the host server runtime: the interceptors of one endpoint, taken by name from
// the interceptor repository ("com.garnetor.wasp.interceptor.InterceptorRepository").
package com.ixretia.wasp.webservice;

import com.garnetor.wasp.interceptor.InterceptorRepository;
import java.util.ArrayList;
import java.util.List;
import org.garnetor.wasp.Context;
import org.garnetor.wasp.interceptor.Interceptor;
import org.ixretia.wasp.webservice.Interceptors;

/**
 * Keeps interceptors and their direction codes in two parallel lists that every method changes
 * together under one lock. Adding by name looks the interceptor up in the Context's repository and
 * throws when there is none, and insert positions are clamped into the list.
 */
public class InterceptorsImpl implements Interceptors {
    private final List interceptors = new ArrayList();
    private final List directions = new ArrayList();

    /** Adds the named interceptor at the end of the list. */
    public synchronized void addInterceptor(String name, int direction) {
        addInterceptor(name, direction, interceptors.size());
    }

    /** Adds the named interceptor at the position (clamped to the list). */
    public synchronized void addInterceptor(String name, int direction, int position) {
        InterceptorRepository repository =
                (InterceptorRepository) Context.getInstance("com.garnetor.wasp.interceptor.InterceptorRepository");
        Interceptor interceptor = repository == null ? null : repository.getInterceptor(name);
        if (interceptor == null)
            throw new IllegalArgumentException("No interceptor " + name);
        position = Math.max(0, Math.min(position, interceptors.size()));
        interceptors.add(position, interceptor);
        directions.add(position, Integer.valueOf(direction));
    }

    public synchronized void insert(Interceptor interceptor, int direction) {
        interceptors.add(0, interceptor);
        directions.add(0, Integer.valueOf(direction));
    }

    public synchronized void insert(int position, Interceptor interceptor, int direction) {
        position = Math.max(0, Math.min(position, interceptors.size()));
        interceptors.add(position, interceptor);
        directions.add(position, Integer.valueOf(direction));
    }

    public synchronized int size() {
        return interceptors.size();
    }

    public synchronized Interceptor get(int position) {
        return (Interceptor) interceptors.get(position);
    }

    public synchronized int getDirection(int position) {
        return ((Integer) directions.get(position)).intValue();
    }

    public synchronized boolean remove(Interceptor interceptor) {
        int i = interceptors.indexOf(interceptor);
        if (i < 0)
            return false;
        remove(i);
        return true;
    }

    public synchronized void remove(int position) {
        interceptors.remove(position);
        directions.remove(position);
    }
}
