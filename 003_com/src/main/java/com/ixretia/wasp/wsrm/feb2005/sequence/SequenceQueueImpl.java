/*
 * Runs a daemon thread per queue that waits for the first sequence record in a persistent queue
 * store to fall due, then expires that sequence. Each record's priority holds its negated due time
 * in milliseconds, so get treats -priority as the moment to act. insert and update write records
 * and wake the waiting thread when the new priority reaches the highest one seen so far. Store
 * work goes through Template.invoke under a static resource shared by every queue, while this
 * queue's own lock guards the condition the thread waits on. begin and rollback save and restore
 * that cached highest priority.
 */
package com.ixretia.wasp.wsrm.feb2005.sequence;

import com.garnetor.debug.Category;
import com.ixretia.util.Condition;
import com.ixretia.util.ReentrantLock;
import com.ixretia.util.ReentrantThreadLockImpl;
import com.ixretia.wasp.wsrm.feb2005.Module;

import org.ixretia.wasp.transaction.LockableResource;
import org.ixretia.wasp.transaction.Template;
import org.ixretia.wasp.transaction.Worker;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequenceRegistry;
import org.ixretia.wasp.wsrm.feb2005.sequence.SequenceQueue;
import org.ixretia.wasp.wsrm.sequence.OneWaySequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;
import org.ixretia.wasp.wsrm.store.PersistentSequenceQueue;
import org.ixretia.wasp.wsrm.store.PersistentStoreException;
import org.ixretia.wasp.wsrm.store.SequenceStore;

public class SequenceQueueImpl extends Thread implements SequenceQueue {

    protected final static Category log = Category.getCategory(SequenceQueueImpl.class.getName());

    private final String queueID;

    /**
     * Highest priority written since startup or the last remove. A write signals the thread only
     * when its priority reaches this value, meaning its due time is at or before the earliest
     * known one. Starting at Long.MIN_VALUE makes the first write always signal.
     */
    private long maxPriority = Long.MIN_VALUE;

    /**
     * Static, so one lock named "queue" serializes store access across every queue instance; its
     * transaction callbacks do nothing, leaving only the locking.
     */
    private static final LockableResource resource = new LockableResource() {
            private ReentrantLock lock = new ReentrantThreadLockImpl("queue");

            public void lock() {
                lock.lock();
            }

            public void unlock() {
                lock.unlock();
            }

            public void begin() {
            }

            public void commit() {
            }

            public void rollback() {
            }
    };


    public static final LockableResource getResource() {
        return resource;
    }

    /**
     * Guards cond; signal and await are only called while it is held.
     */
    private final ReentrantLock lock;

    private final Condition cond;

    /**
     * The thread is named after its queue and marked daemon so a waiting expiration thread does
     * not keep the JVM alive; it is not started here.
     */
    public SequenceQueueImpl(String queueID) {
        setName(queueID);
        setDaemon(true);
        this.queueID = queueID;
        this.lock = new ReentrantThreadLockImpl(queueID);
        this.cond = lock.newCondition();
    }

    /**
     * Passes the shared resource and then this queue to Template.invoke, the same pair and order
     * that get locks. A SequenceException passes through unchanged, and any other failure is
     * wrapped with the sequence and queue named.
     */
    public void insert(final OneWaySequence sequence, final long priority) throws SequenceException {
        try {
            Template.invoke(new LockableResource[]{
                    resource, this
            }, null, new Worker() {
                public Object work() throws PersistentStoreException {
                    Module.getSequenceQueue().enqueueSequence(sequence.getID(), sequence.isOutput(), queueID, priority);
                    if (priority >= maxPriority) {
                        maxPriority = priority;
                        signal();
                    }
                    return null;
                }
            }, null);
        } catch (SequenceException exc) {
            throw exc;
        } catch (Exception exc) {
            throw new SequenceException("Error putting sequence " + sequence + " to the " + queueID, exc);
        }
    }

    /**
     * Same as insert but rewrites an existing record. A later due time (lower priority) sends no
     * signal, so a waiting thread keeps its old timeout and rereads the store when that ends.
     */
    public void update(final OneWaySequence sequence, final long priority) throws SequenceException {
        try {
            Template.invoke(new LockableResource[]{
                    resource, this
            }, null, new Worker() {
                public Object work() throws PersistentStoreException {
                    Module.getSequenceQueue().updateSequence(sequence.getID(), sequence.isOutput(), queueID, priority);
                    if (priority >= maxPriority) {
                        maxPriority = priority;
                        signal();
                    }
                    return null;
                }
            }, null);
        } catch (SequenceException exc) {
            throw exc;
        } catch (Exception exc) {
            throw new SequenceException("Error putting sequence " + sequence + " to the " + queueID, exc);
        }
    }

    /**
     * Loops until the first record in the store is due and returns it, releasing the shared lock
     * after each read but keeping this queue's lock until after the wait.
     */
    private PersistentSequenceQueue.QueueRecord get() throws Exception {
        long delay;
        PersistentSequenceQueue.QueueRecord record;
        for (; ;) {
            // The store is read with this queue's own lock held, taken after the shared lock in the
            // same order as insert and update, so no signal can come between the read and the wait.
            resource.lock();
            lock();
            try {
                try {
                    record = (PersistentSequenceQueue.QueueRecord) Template.invoke(resource, null, new Worker() {
                        public Object work() throws PersistentStoreException {
                            return Module.getSequenceQueue().getFirstSequence(queueID);
                        }
                    }, null);
                } finally {
                    resource.unlock();
                }
                if (record != null) {
                    // Priority -1000 at time 900 gives a delay of 100 ms to wait. At time 1000 the
                    // delay is 0 and the record is returned.
                    delay = -(record.getPriority()) - System.currentTimeMillis();
                    if (delay <= 0) return record;
                } else {
                    // With no record, await is called with 0, and the store is read again when it
                    // returns.
                    delay = 0;
                }
                // Whether woken by a signal or by the timeout, the loop rereads the store, so a
                // newly written earlier record is picked up.
                await(delay);
            } finally {
                unlock();
            }
        }
    }

    /**
     * Deletes the sequence from its input or output store and from the persistent queue, under the
     * shared resource only. maxPriority is reset because the removed record may have set it; the
     * reset makes the next write always signal.
     */
    public void remove(final String sequenceId, final boolean isOutput) throws SequenceException {
        final SequenceStore sequenceStore = isOutput ? Module.getOutputSequenceStore() : Module.getInputSequenceStore();
        try {
            Template.invoke(resource, null, new Worker() {
                public Object work() throws PersistentStoreException {
                    maxPriority = Long.MIN_VALUE;
                    sequenceStore.removeSequence(sequenceId);
                    Module.getSequenceQueue().removeSequence(sequenceId, isOutput);
                    return null;
                }
            }, null);
        } catch (SequenceException exc) {
            throw exc;
        } catch (Exception exc) {
            throw new SequenceException("Error removing " + (isOutput ? "out" : "in") + "put sequence " + sequenceId + " from the " + queueID, exc);
        }
    }

    /**
     * Takes due records one at a time and expires each inside the registry's transaction. The loop
     * runs until the thread is interrupted.
     */
    public void run() {
        try {
            for (; ;) {
                PersistentSequenceQueue.QueueRecord sequenceToExpire = null;

                // get seq from queue
                try {
                    sequenceToExpire = get();
                } catch (InterruptedException exc) {
                    // Interruption is the only way out of the loop; it is caught at the bottom and
                    // logged.
                    throw exc;
                } catch (Exception exc) {
                    log.warn("exception while getting sequence from the " + queueID + " queue", exc);
                    // Pausing after a store error keeps a lasting failure from spinning the
                    // thread.
                    Thread.sleep(1000);
                    sequenceToExpire = null;
                    continue;
                }

                // got sequence
                final String sequenceId = sequenceToExpire.getID();
                final boolean output = sequenceToExpire.isOutput();

                // choose right registry
                final IOneWaySequenceRegistry sequenceRegistry = output ? Module.getOutputRegistry() : Module.getInputRegistry();

                // try to expire sequence
                try {
                    // The worker looks up the sequence in the registry matching its direction. It
                    // removes the queue record before calling expire on that sequence.
                    sequenceRegistry.invocationTemplate(null, new IOneWaySequenceRegistry.Worker() {

                        public Object work() throws SequenceException {
                            // the queue resource is registered with the running transaction
                            Template.registerNewResource(SequenceQueueImpl.resource);

                            SequenceImpl sequence;
                            if (output) {
                                sequence = (SequenceImpl) Module.getOutputRegistry().getSequence(sequenceId);
                            } else {
                                sequence = (SequenceImpl) Module.getInputRegistry().getSequence(sequenceId);
                            }
                            remove(sequenceId, output);
                            sequence.expire();

                            return null;
                        }
                    }, null);
                } catch (SequenceException exc) {
                    // On failure the record is removed again outside the worker and the registry
                    // expires the sequence by ID. Otherwise the due record would stay first and be
                    // returned by every later get.
                    log.debug("An exception when expiring the " + (output ? "out" : "in") + "put sequence " + sequenceId + ".", exc);
                    try {
                        remove(sequenceId, output);
                        ((SequenceRegistryImpl) sequenceRegistry).expire(sequenceId, output);
                    } catch (SequenceException e) {
                        // A second failure is only logged, and the loop goes on to the next
                        // record.
                        log.warn("An exception when expiring the " + (output ? "out" : "in") + "put sequence " + sequenceId + ".", e);
                    }
                }
            }
        } catch (InterruptedException exc) {
            log.error("The sequence expiration thread has been interrupted", exc);
        }
    }

    /**
     * Locks this queue's own lock, the one get takes directly around its read and wait.
     */
    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }


    /**
     * Callers hold this queue's lock, as in insert, update and get.
     */
    private void signal() {
        cond.signal();
    }

    private void await(long timeout) throws InterruptedException {
        cond.await(timeout);
    }

    /**
     * maxPriority as it stood when the current transaction began.
     */
    long maxPriorityClone;

    public void begin() {
        maxPriorityClone = maxPriority;
    }

    public void commit() {
    }

    public void rollback() {
        // Restores the value saved in begin, undoing a raise made by a failed insert or update.
        maxPriority = maxPriorityClone;
    }
}
