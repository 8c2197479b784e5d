// Stand-in for the host runtime's named reentrant lock of threads.
package com.ixretia.util;

import java.util.concurrent.TimeUnit;

public class ReentrantThreadLockImpl implements ReentrantLock {
    private final String name;
    private final java.util.concurrent.locks.ReentrantLock lock = new java.util.concurrent.locks.ReentrantLock();

    public ReentrantThreadLockImpl(String name) {
        this.name = name;
    }

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }

    public void unlock(int level) {
        while (lock.isHeldByCurrentThread() && lock.getHoldCount() > level)
            lock.unlock();
    }

    public Condition newCondition() {
        final java.util.concurrent.locks.Condition c = lock.newCondition();
        return new Condition() {
            public void await() throws InterruptedException {
                c.await();
            }

            /** Waits at most timeout ms; a timeout of 0 waits until signalled. */
            public void await(long timeout) throws InterruptedException {
                if (timeout == 0)
                    c.await();
                else
                    c.await(timeout, TimeUnit.MILLISECONDS);
            }

            /** As the host's conditions, signalled with or without the lock held (it is taken for the signal). */
            public void signal() {
                lock.lock();
                try {
                    c.signal();
                } finally {
                    lock.unlock();
                }
            }

            public void signalAll() {
                lock.lock();
                try {
                    c.signalAll();
                } finally {
                    lock.unlock();
                }
            }
        };
    }

    public String toString() {
        return "lock " + name;
    }
}
