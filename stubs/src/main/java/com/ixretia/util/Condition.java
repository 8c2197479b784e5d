// Stand-in for the host runtime's condition of a ReentrantLock; waiting releases the lock.
package com.ixretia.util;

public interface Condition {
    void await() throws InterruptedException;

    /** Waits at most timeout milliseconds. */
    void await(long timeout) throws InterruptedException;

    void signal();

    void signalAll();
}
