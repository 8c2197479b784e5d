// Stand-in for the host server runtime: the interceptors put on one endpoint, in order, each
// with its direction (1 in, 2 out, 3 both).
package org.ixretia.wasp.webservice;

import org.garnetor.wasp.interceptor.Interceptor;

public interface Interceptors {
    /** Puts the interceptor first, for the direction (1 in, 2 out, 3 both). */
    void insert(Interceptor interceptor, int direction);

    /** Puts the interceptor at the position (clamped to the list), for the direction. */
    void insert(int position, Interceptor interceptor, int direction);

    int size();

    Interceptor get(int position);

    int getDirection(int position);

    boolean remove(Interceptor interceptor);

    void remove(int position);
}
