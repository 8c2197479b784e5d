// Stand-in for the host server runtime: com.garnetor.util.ProcessingSemaphore. Any number of
// processings may be inside at once; lockProcessing waits until none is inside and keeps new ones
// out until unlockProcessing.
package com.garnetor.util;

public class ProcessingSemaphore {

    private int inside = 0;
    private boolean locked = false;

    public synchronized void enterProcessing() {
        while (locked) {
            waitUninterruptibly();
        }
        inside++;
    }

    public synchronized void leaveProcessing() {
        if (inside > 0) inside--;
        notifyAll();
    }

    public synchronized void lockProcessing() {
        while (locked) {
            waitUninterruptibly();
        }
        locked = true;
        while (inside > 0) {
            waitUninterruptibly();
        }
    }

    public synchronized void unlockProcessing() {
        locked = false;
        notifyAll();
    }

    private void waitUninterruptibly() {
        try {
            wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while waiting for processing", e);
        }
    }
}
