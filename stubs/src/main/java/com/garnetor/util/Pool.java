// Stand-in for the host server runtime: com.garnetor.util.Pool, a pool of reusable objects.
package com.garnetor.util;

public interface Pool {

    /** Makes a new object when the pool has none to give. */
    interface Factory {
        Object getNewInstance();
    }

    Object get();

    void release(Object o);
}
