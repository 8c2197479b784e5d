// Stand-in for the host server runtime: com.garnetor.util.SoftReferencePool, a pool that keeps
// up to a given number of released objects through soft references.
package com.garnetor.util;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Deque;

public class SoftReferencePool implements Pool {

    private Factory factory;
    private int maxSize;
    private final Deque<SoftReference<Object>> free = new ArrayDeque<>();

    public synchronized void init(Factory factory, int maxSize) {
        this.factory = factory;
        this.maxSize = maxSize;
        free.clear();
    }

    public Object get() {
        synchronized (this) {
            while (!free.isEmpty()) {
                Object o = free.pop().get();
                if (o != null) return o;
            }
        }
        return factory.getNewInstance();
    }

    public synchronized void release(Object o) {
        if (o != null && free.size() < maxSize) free.push(new SoftReference<>(o));
    }
}
