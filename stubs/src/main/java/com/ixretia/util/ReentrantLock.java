// Stand-in for the host runtime's reentrant lock held by a thread.
package com.ixretia.util;

public interface ReentrantLock {
    void lock();

    void unlock();

    /** Releases holds of this thread until it holds the lock level times. */
    void unlock(int level);

    Condition newCondition();
}
