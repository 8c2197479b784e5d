// Stand-in for the host transaction framework: runs work in a transaction of the current
// thread. The outermost invoke starts the transaction (a PropagationContext) and ends it:
// committed when the work returns, rolled back when it throws. Nested invokes join it.
// Resources taking part are locked and begun when they join, and committed or rolled back
// and unlocked at the end; the context's terminator ends with them.
package org.ixretia.wasp.transaction;

import java.util.ArrayList;
import java.util.List;

public final class Template {
    private static final ThreadLocal running = new ThreadLocal();

    private Template() {
    }

    private static final class Tx {
        final PropagationContext context;
        final List resources = new ArrayList();
        final List listeners = new ArrayList();

        Tx(PropagationContext context) {
            this.context = context;
        }

        boolean join(LockableResource resource) throws ResourceOperationException {
            if (resources.contains(resource))
                return false;
            resource.lock();
            try {
                resource.begin();
            } catch (ResourceOperationException | RuntimeException e) {
                resource.unlock();
                throw e;
            }
            resources.add(resource);
            return true;
        }

        void commit() throws CompletionException, ResourceOperationException {
            for (int i = 0; i < listeners.size(); i++)
                ((PropagationContext.TransactionListener) listeners.get(i)).beforeCompletion(context);
            for (int i = 0; i < resources.size(); i++)
                ((LockableResource) resources.get(i)).commit();
            if (context.getTerminator() != null)
                context.getTerminator().commit();
            finish(PropagationContext.STATUS_COMMITTED);
        }

        void rollback() {
            for (int i = resources.size() - 1; i >= 0; i--) {
                try {
                    ((LockableResource) resources.get(i)).rollback();
                } catch (ResourceOperationException | RuntimeException e) {
                    // the remaining participants are rolled back still
                }
            }
            if (context.getTerminator() != null) {
                try {
                    context.getTerminator().rollback();
                } catch (CompletionException | RuntimeException e) {
                    // nothing more can be done
                }
            }
            finish(PropagationContext.STATUS_ROLLEDBACK);
        }

        private void finish(int status) {
            for (int i = resources.size() - 1; i >= 0; i--)
                ((LockableResource) resources.get(i)).unlock();
            resources.clear();
            for (int i = 0; i < listeners.size(); i++)
                ((PropagationContext.TransactionListener) listeners.get(i)).afterCompletion(context, status);
        }
    }

    public static Object invoke(LockableResource resource, Checker checker, Worker worker,
            PropagationContext.TransactionListener listener) throws Exception {
        return invoke(resource == null ? null : new LockableResource[] {resource}, checker, worker, listener);
    }

    /** Runs worker when checker (if any) passes; returns what worker returns, or null. */
    public static Object invoke(LockableResource[] resources, Checker checker, Worker worker,
            PropagationContext.TransactionListener listener) throws Exception {
        Tx tx = (Tx) running.get();
        boolean outermost = tx == null;
        if (outermost) {
            tx = new Tx(CurrentTransaction.begin());
            running.set(tx);
        }
        boolean done = false;
        try {
            if (resources != null)
                for (int i = 0; i < resources.length; i++)
                    if (resources[i] != null)
                        tx.join(resources[i]);
            if (listener != null)
                tx.listeners.add(listener);
            Object result = null;
            if ((checker == null || checker.check()) && worker != null)
                result = worker.work();
            if (outermost) {
                done = true;
                try {
                    tx.commit();
                } catch (Exception | Error e) {
                    tx.rollback();
                    throw e;
                }
            }
            return result;
        } finally {
            if (outermost) {
                try {
                    if (!done)
                        tx.rollback();
                } finally {
                    running.set(null);
                    CurrentTransaction.end();
                }
            }
        }
    }

    /** Lets the resource take part in the running transaction; false if it already does. */
    public static boolean registerNewResource(LockableResource resource) {
        Tx tx = (Tx) running.get();
        if (tx == null)
            throw new IllegalStateException("No transaction is running");
        try {
            return tx.join(resource);
        } catch (ResourceOperationException e) {
            throw new org.garnetor.util.RuntimeWrappedException("Cannot begin " + resource, e);
        }
    }

    /**
     * Takes back a resource that registerNewResource added (registered true), rolling back what
     * it did in this transaction and unlocking it.
     */
    public static void unregisterNewResource(LockableResource resource, boolean registered) {
        Tx tx = (Tx) running.get();
        if (!registered || tx == null || !tx.resources.remove(resource))
            return;
        try {
            resource.rollback();
        } catch (ResourceOperationException e) {
            throw new org.garnetor.util.RuntimeWrappedException("Cannot roll back " + resource, e);
        } finally {
            resource.unlock();
        }
    }
}
