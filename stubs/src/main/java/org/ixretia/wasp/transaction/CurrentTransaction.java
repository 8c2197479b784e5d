// Stand-in for the host transaction framework: the transaction of the current thread, and the
// limit on transactions running at once.
package org.ixretia.wasp.transaction;

public final class CurrentTransaction {
    private static final ThreadLocal current = new ThreadLocal();
    private static int maximumTransactions = 100;
    private static int running = 0;

    private CurrentTransaction() {
    }

    public static PropagationContext getPropagationContext() {
        return (PropagationContext) current.get();
    }

    public static synchronized int getMaximumTransactions() {
        return maximumTransactions;
    }

    public static synchronized void setMaximumTransactions(int maximum) {
        maximumTransactions = maximum;
        CurrentTransaction.class.notifyAll();
    }

    /** Starts a transaction on this thread, waiting while the limit is reached. */
    static PropagationContext begin() throws InterruptedException {
        synchronized (CurrentTransaction.class) {
            while (running >= maximumTransactions)
                CurrentTransaction.class.wait();
            running++;
        }
        PropagationContext pc = new PropagationContext();
        current.set(pc);
        return pc;
    }

    /** Ends this thread's transaction. */
    static void end() {
        current.set(null);
        synchronized (CurrentTransaction.class) {
            running--;
            CurrentTransaction.class.notifyAll();
        }
    }
}
