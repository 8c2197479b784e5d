/*
 * Keeps the live state of one reliable-messaging sequence, either input or output: its ids,
 * lifecycle state, expiry, length, metadata and owning processing. Every mutation runs through
 * invocationTemplate, which passes this sequence (and sometimes other lockable resources) with a
 * Checker, a Worker and a listener to Template.invoke. Checkers decide whether the Worker may run,
 * and they chain in a fixed order: expiry first, then the broken/destroyed state, then any inner
 * checker. Before completion the wrapping listener persists the sequence once per thread through
 * the registry's update. begin() snapshots the mutable fields and rollback() restores them. The
 * active input and output sequences are tracked in the call's context data map.
 */
package com.ixretia.wasp.wsrm.feb2005.sequence;

import com.garnetor.debug.Category;
import com.ixretia.util.ReentrantLock;
import com.ixretia.util.ReentrantThreadLockImpl;
import com.ixretia.wasp.wsrm.feb2005.Module;
import com.ixretia.wasp.wsrm.store.DbSequenceData;

import java.util.Date;
import java.util.Map;

import org.ixretia.wasp.transaction.CompletionException;
import org.ixretia.wasp.transaction.LockableResource;
import org.ixretia.wasp.transaction.PropagationContext;
import org.ixretia.wasp.transaction.ResourceOperationException;
import org.ixretia.wasp.transaction.Template;
import org.ixretia.wasp.webservice.CallContext;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequence;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequenceRegistry;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOutputSequence;
import org.ixretia.wasp.wsrm.sequence.OneWaySequence;
import org.ixretia.wasp.wsrm.sequence.Sequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;
import org.ixretia.wasp.wsrm.store.OutputSequenceStore;
import org.ixretia.wasp.wsrm.store.SequenceMetaData;
import org.ixretia.wasp.wsrm.store.SequenceStore;

public abstract class SequenceImpl implements Sequence, IOneWaySequence {
    /**
     * Assigned in the static initializer at the end of the class.
     */
    private static final Category log;
    
    /**
     * Primary key of the sequence; when it is loaded from the store it comes from getIdPK().
     */
    private final String id;

    /**
     * Chooses the context-data key ("sequence.output" or "sequence.input") in setActive and the
     * text of the lock name.
     */
    private final boolean output;

    /**
     * Path of the owning ServiceEndpoint; null for any other kind of processing, or whatever value
     * the store record holds.
     */
    private final String endpointPath;

    protected String wireId;

    /**
     * Value returned by SequenceRegistryImpl.registerSequenceForProcessing; release() sets it to
     * -1, which the loading constructor reads as a sequence with no owner.
     */
    private long processingId;

    protected final Processing processing;

    private OneWaySequence.State state;

    /**
     * 365 * 24 * 3600 is 31,536,000 seconds, still an int; multiplying by 1000L gives
     * 31,536,000,000 ms as a long, so the default expiry lies 365 days after construction. The
     * loading constructor replaces it.
     */
    private Date expires = new Date(
            System.currentTimeMillis() + 365 * 24 * 3600 * 1000L);

    /**
     * Once set by expire(), ExpirationChecker throws for every checked operation, and the checker
     * in expire() returns false so a second expiry does nothing.
     */
    private boolean expired = false;

    // -1 means sequence length is not known.
    protected long length = -1;

    /**
     * begin, commit and rollback are forwarded to this object, so it follows the same transaction
     * as the fields.
     */
    private final SequenceMetaData metaData;

    // CLONES 
    OneWaySequence.State stateClone;

    /**
     * Written by begin() and copied back into the live fields by rollback().
     */
    Date expiresClone;

    boolean expiredClone;

    long lengthClone;

    long processingIdClone;

    /**
     * Set by setActive; cleared directly, under this sequence's lock, when another sequence takes
     * its place in the context data.
     */
    private boolean active = false;

    protected SequenceRegistryImpl registry;

    /**
     * Default checker with no description; setActive uses it to refuse any change on an expired,
     * broken or destroyed sequence.
     */
    protected final ExpirationBrokenChecker expirationBrokenChecker = new ExpirationBrokenChecker();

    /**
     * Reentrant per-thread lock; every getter and the template take it before reading state.
     */
    private final ReentrantLock lock;

    /**
     * Per-thread flag, so that a thread persists the sequence at most once until afterCompletion
     * clears it.
     */
    private final ThreadLocal alreadyUpdated = new ThreadLocal();

    private Object cacheKeyReference;

    /**
     * Subclasses supply the registry that receives the update, onBroken, onSetState, expire and
     * onExpire callbacks.
     */
    protected abstract IOneWaySequenceRegistry getRegistry();

    // called from concrete sequences
    public SequenceImpl(String id, boolean output, String wireId,
            Processing processing) throws SequenceException {
        // Builds a new sequence that belongs to the given processing; it starts in state NEW with
        // empty metadata.
        this.id = id;
        this.output = output;
        this.wireId = wireId;
        // For an output sequence with id "abc" the lock is named "sequence output abc".
        this.lock = new ReentrantThreadLockImpl("sequence "
                + (output ? "out" : "in") + "put " + id);
        endpointPath = processing instanceof ServiceEndpoint ? ((ServiceEndpoint) processing)
                .getPath()
                : null;
        this.processingId = SequenceRegistryImpl
                .registerSequenceForProcessing(processing);
        this.processing = processing;
        this.metaData = new SequenceMetaData();
        // initially set to NEW
        this.state = OneWaySequence.State.NEW;
    }

    // loading from store
    public SequenceImpl(SequenceStore.SequenceData data, Processing processing)
            throws SequenceException {
        // Whether the sequence is output or input follows from the runtime type of the store
        // record.
        boolean output = data instanceof OutputSequenceStore.OutputSequenceData;

        this.id = data.getIdPK();
        this.output = output;
        this.wireId = data.getWireId();
        this.lock = new ReentrantThreadLockImpl("sequence "
                + (output ? "out" : "in") + "put " + id);
        this.endpointPath = data.getEndpointPath();
        // The stored state value is turned back into an enum constant; setCommon writes it with
        // getValue().
        this.state = OneWaySequence.State.fromValue(data.getState());
        this.expires = new Date(data.getExpires());
        this.length = data.getLength();
        this.metaData = data.getSequenceMetaData();
        // processing ID is -1 if it comes from db
        long processingId = data.getProcessingId();
        // A stored processing id of -1 marks a sequence that has no owner, so the processing
        // passed in takes it over. Otherwise the processing is looked up from the stored id.
        if (processingId == -1) {
            // this sequence was freshly restored from db, it has not got owner
            // yet!
            this.processing = processing;
            this.processingId = SequenceRegistryImpl
                    .registerSequenceForProcessing(processing);
            // Runs before update(), so the provider sees the sequence before the registry records
            // the new owner.
            Module.getProvider().blockSequence(this, false);
            // update() does nothing when the restored sequence is expired, BROKEN or DESTROYED.
            update();
        } else {
            this.processingId = processingId;
            this.processing = SequenceRegistryImpl.getProcessing(processingId);
        }
    }

    public void release() throws SequenceException {
        // Uses no checker, so an expired or broken sequence can be released as well.
        invocationTemplate(null, new Worker() {
            public Object work() {
                processingId = -1L;
                return null;
            }
        }, null);
    }

    public Processing getProcessing() {
        return processing;
    }

    public SequenceMetaData getMetaData() {
        return metaData;
    }

    /**
     * Takes the lock, so the caller never reads state while another thread is partway through a
     * worker.
     */
    public OneWaySequence.State getState() {
        lock();
        try {
            return state;
        } finally {
            unlock();
        }
    }

    public void setState(OneWaySequence.State state) throws SequenceException {
        setState(state, null);
    }

    /**
     * The checker throws on an expired sequence. It returns false when the state would not change,
     * and under the Checker contract the worker then does not run.
     */
    private void setState(final OneWaySequence.State newState,
            final SequenceException exception) throws SequenceException {
        Checker checker = new Checker() {
            public boolean check() throws SequenceException {
                if (expired) {
                    throw new SequenceException(
                            "Can't set state on an expired sequence",
                            SequenceImpl.this);
                }
                return !newState.equals(SequenceImpl.this.getState());
            }
        };

        // A target other than BROKEN is wrapped in ExpirationBrokenChecker("state"), so a BROKEN
        // or DESTROYED sequence cannot leave that state. A BROKEN target gets only the plain
        // checker, so abort skips the broken/destroyed test.
        invocationTemplate(!newState.equals(OneWaySequence.State.BROKEN) ? new ExpirationBrokenChecker(
                "state", checker)
                : checker, new Worker() {
            public Object work() throws SequenceException {
                // onBroken is called only on the transition into BROKEN, not when the state is
                // already BROKEN.
                if (!state.equals(OneWaySequence.State.BROKEN)
                        && newState.equals(OneWaySequence.State.BROKEN)) {
                    getRegistry().onBroken(id, output);
                }
                state = newState;

                return null;
            }
        }, new PropagationContext.TransactionListener() {
            // Captured when the listener is built, before invocationTemplate runs, so it holds the
            // state from before the change.
            final OneWaySequence.State previousState = SequenceImpl.this
                    .getState();

            public void beforeCompletion(PropagationContext transaction) {
            }

            public void afterCompletion(PropagationContext transaction,
                    int status) {
                // Listeners are told only when status is 0; their failures are logged and not
                // passed on.
                if (status == 0) {
                    try {
                        getRegistry().onSetState(SequenceImpl.this,
                                previousState, newState, exception);
                    } catch (SequenceException e) {
                        log.warn("exception while invoking sequence listeners",
                                e);
                    }
                }
            }
        });
    }

    public String getID() {
        return id;
    }

    public boolean isActive() {
        lock();
        try {
            return active;
        } finally {
            unlock();
        }
    }

    /**
     * The thread local stored under "sequence.output" gives each thread its own active output
     * sequence within one shared map; the result is null if nothing was stored.
     */
    public static IOutputSequence getActiveOutputSequence(Map contextData) {
        ThreadLocal tl = (ThreadLocal) contextData
                .get("sequence.output");
        return (IOutputSequence) (tl != null ? tl.get() : null);
    }

    /**
     * Creates the thread local on first use and stores the sequence, or null, for the current
     * thread.
     */
    public static void setActiveOutputSequence(IOutputSequence sequence,
            Map contextData) {
        ThreadLocal tl = (ThreadLocal) contextData
                .get("sequence.output");
        if (tl == null) {
            tl = new ThreadLocal();
            contextData.put("sequence.output", tl);
        }
        tl.set(sequence);
    }

    /**
     * The context data comes from the client's context for a ServiceClient, and otherwise from the
     * current call context. With no call context the method returns early and the active flag
     * stays unchanged.
     */
    public void setActive(boolean active) throws SequenceException {
        lock();
        try {
            expirationBrokenChecker.check();
            Map contextData;
            if (processing instanceof ServiceClient) {

                contextData = ((ServiceClient) processing).getContext()
                        .getContextData();

            } else {
                CallContext callContext = Current.getCallContext();
                // no call context, nothing to activate
                if (callContext == null) {
                    return;
                }
                contextData = callContext.getContextData();
            }
            // An output sequence replaces whatever the current thread had active and marks that
            // previous sequence inactive.
            if (output) {
                ThreadLocal tl = (ThreadLocal) contextData
                        .get("sequence.output");
                if (tl == null) {
                    // If no thread local exists and the call deactivates, there is nothing to
                    // clear.
                    if (active) {
                        tl = new ThreadLocal();
                        contextData.put("sequence.output", tl);
                        tl.set(this);
                    }
                } else {
                    SequenceImpl sequenceToInactivate = (SequenceImpl) tl.get();
                    // FIXME: locking order may be a problem here!!!
                    if (sequenceToInactivate != null) {
                        sequenceToInactivate.lock();
                        sequenceToInactivate.active = false;
                        tl.set(active ? this : null);
                        sequenceToInactivate.unlock();
                    } else {
                        tl.set(active ? this : null);
                    }
                }
                setActiveOutputSequence((IOutputSequence) (active ? this
                        : null), contextData);
            } else if (active) {
                SequenceImpl sequenceToInactivate = (SequenceImpl) contextData
                        .get("sequence.input");
                // FIXME: locking order may be a problem here!!!
                if (sequenceToInactivate != null) {
                    sequenceToInactivate.lock();
                    sequenceToInactivate.active = false;
                    contextData.put("sequence.input", this);
                    sequenceToInactivate.unlock();
                } else {
                    contextData.put("sequence.input", this);
                }

            } else {
                // Removes the input entry whichever sequence it holds.
                contextData.remove("sequence.input");
            }
            // Reached only when the context data was found, so the flag matches what was
            // registered.
            this.active = active;
        } finally {
            unlock();
        }
    }

    public void abort() throws SequenceException {
        abort("Sequence aborted.");
    }

    /**
     * The exception goes to the onSetState listeners as the reason for the break.
     */
    public void abort(String reason) throws SequenceException {
        setState(OneWaySequence.State.BROKEN, new SequenceException(reason,
                this));
    }

    public Date getExpires() {
        lock();
        try {
            return expires;
        } finally {
            unlock();
        }
    }

    /**
     * Locks the sequence queue resource together with this sequence before it changes the expiry
     * and notifies the registry.
     */
    public void setExpires(final Date expires) throws SequenceException {
        invocationTemplate(
                new LockableResource[] { SequenceQueueImpl.getResource(), this },
                new ExpirationBrokenChecker("expires"), new Worker() {
                    public Object work() throws SequenceException {
                        SequenceImpl.this.expires = expires;
                        getRegistry().onSetExpires(SequenceImpl.this);
                        return null;
                    }
                }, null);
    }

    public String getWireId() {
        return wireId;
    }

    public void setWireId(final String newWireId) throws SequenceException {
        // Refused with a SequenceException on an expired, broken or destroyed sequence.
        invocationTemplate(new ExpirationBrokenChecker("wire id"),
                new Worker() {
                    public Object work() {
                        wireId = newWireId;
                        return null;
                    }
                }, null);
    }

    /**
     * The worker marks the sequence BROKEN and expired and hands it to the registry's expire. The
     * store listener's update() then skips it because it is expired. Only a status of 0 triggers
     * both onExpire callbacks.
     */
    public void expire() throws SequenceException {
        final SequenceImpl.StateHolder stateHolder = new SequenceImpl.StateHolder();

        invocationTemplate(new Checker() {
            public boolean check() {
                return !expired;
            }
        }, new Worker() {
            public Object work() throws SequenceException {
                stateHolder.setState(state);
                state = OneWaySequence.State.BROKEN;
                expired = true;
                getRegistry().expire(SequenceImpl.this);
                return null;
            }
        }, new PropagationContext.TransactionListener() {
            public void beforeCompletion(PropagationContext transaction) {
            }

            public void afterCompletion(PropagationContext transaction,
                    int status) {
                if (status == 0) {
                    getRegistry().onExpire(SequenceImpl.this);
                    getRegistry().onExpire(id, isOutput());
                }
            }
        });
    }

    public boolean isExpired() {
        lock();
        try {
            return expired;
        } finally {
            unlock();
        }
    }

    public long getLength() {
        lock();
        try {
            return length;
        } finally {
            unlock();
        }
    }

    /**
     * For a COMPLETED sequence the answer follows from length: with length 5, message 3 is
     * DELIVERED, while 0 and 6 are NOT_PRESENT. With length -1 the range is empty, so every number
     * is NOT_PRESENT. In other states the registry decides.
     */
    public OneWaySequence.MessageState getMessageState(final long messageNumber)
            throws SequenceException {
        return (OneWaySequence.MessageState) invocationTemplate(null,
                new Worker() {
                    public Object work() throws SequenceException {
                        if (state == OneWaySequence.State.COMPLETED) {
                            return messageNumber >= 1
                                    && messageNumber <= length ? OneWaySequence.MessageState.DELIVERED
                                    : OneWaySequence.MessageState.NOT_PRESENT;
                        }
                        return getRegistry()
                                .getMessageState(SequenceImpl.this,
                                        messageNumber);
                    }
                }, null);
    }

    public boolean isOutput() {
        return output;
    }

    public String getEndpointPath() {
        return endpointPath;
    }

    public long getProcessingId() {
        return processingId;
    }

    /**
     * A sequence that is expired, BROKEN or DESTROYED is in a final state and is never written
     * through the registry.
     */
    private void update() throws SequenceException {
        OneWaySequence.State state = getState();
        if (isExpired() || state == OneWaySequence.State.BROKEN
                || state == OneWaySequence.State.DESTROYED) {
            // sequence is expired or is in final state
            // => do not update it
            return;
        }
        getRegistry().update(this);
    }

    /**
     * A length of -1 is printed as <unknown>, and the active flag appears as "active" or
     * "inactive".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("SequenceImpl@" + System.identityHashCode(this) + " ");
        sb.append(output ? "output" : "input");
        sb.append(" sequence(id=\"");
        sb.append(id);
        sb.append("\",wireId=\"");
        sb.append(wireId);
        sb.append("\",processing=\"");
        if (processing instanceof ServiceClient) {
            sb.append("client:WSDL=\"");
            sb.append(((ServiceClient) processing).getWSDLLocation());
            sb.append("\"");
        } else if (processing instanceof ServiceEndpoint) {
            sb.append("endpoint:path=\"");
            sb.append(((ServiceEndpoint) processing).getPath());
            sb.append("\"");
        } else {
            sb.append("<unknown>");
        }
        sb.append(",processingId=");
        sb.append(processingId);
        sb.append("\",state=");
        sb.append(state);
        sb.append(',');
        if (!active) {
            sb.append("in");
        }
        sb.append("active,");
        if (expired) {
            sb.append("expired,");
        }
        if (expires != null) {
            sb.append("expires=");
            sb.append(expires);
            sb.append(',');
        }
        sb.append("length=");
        sb.append(length == -1 ? "<unknown>" : Long.toString(length));
        return sb.toString();
    }

    // //////////
    // Lockable resource stuff
    // //////////
    public void lock() {
        // Delegates to the reentrant lock; callers pair it with unlock() in a finally block.
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }

    public void unlock(int level) {
        lock.unlock(level);
    }

    // //////////
    // SequenceImpl.Worker, SequenceImpl.Checker
    // //////////

    public Object invocationTemplate(final Checker checker,
            final Worker worker, final PropagationContext.TransactionListener listener)
            throws SequenceException {
        // By default only this sequence is locked for the operation.
        return invocationTemplate(new LockableResource[] { this }, checker,
                worker, listener);
    }

    public Object invocationTemplate(LockableResource[] resources,
            final Checker checker, final Worker worker,
            final PropagationContext.TransactionListener listener)
            throws SequenceException {
        // Wraps the caller's listener. Before completion it persists the sequence once per thread,
        // and a failure becomes a CompletionException that makes completion fail. It then
        // delegates to the caller's listener.
        PropagationContext.TransactionListener storeListener = new PropagationContext.TransactionListener() {
            public void beforeCompletion(PropagationContext transaction)
                    throws CompletionException {
                try {
                    if (alreadyUpdated.get() == null) {
                        update();
                        alreadyUpdated.set(Boolean.TRUE);
                    }
                } catch (SequenceException e) {
                    throw new CompletionException(e);
                }
                if (listener != null) {
                    listener.beforeCompletion(transaction);
                }
            }

            public void afterCompletion(PropagationContext transaction,
                    int status) {
                // Cleared first, so the thread's next transaction persists the sequence again.
                alreadyUpdated.set(null);
                if (listener != null) {
                    listener.afterCompletion(transaction, status);
                }
            }
        };

        try {
            // SequenceException, RuntimeException and ThreadDeath pass through unchanged, and
            // CompletionException and ResourceOperationException are wrapped in a
            // SequenceException. Any other Throwable is logged and gives null.
            return Template.invoke(resources, checker, worker, storeListener);
        } catch (SequenceException e) {
            throw e;
        } catch (CompletionException e) {
            throw new SequenceException(e, this);
        } catch (ResourceOperationException e) {
            throw new SequenceException(e, this);
        } catch (RuntimeException e) {
            throw e;
        } catch (ThreadDeath e) {
            throw e;
        } catch (Throwable e) {
            log.error("Should never happen ", e);
            e.printStackTrace();
            return null;
        }
    }

    public void begin() {
        // Snapshots the fields that rollback() restores: processing id, state, expiry, expired
        // flag and length. The metadata takes its own snapshot.
        processingIdClone = this.processingId;

        stateClone = this.state;
        expiresClone = this.expires;
        expiredClone = this.expired;

        lengthClone = this.length;
        metaData.begin();
    }

    public void commit() {
        metaData.commit();
    }

    /**
     * Puts back the values captured in begin(); wireId and the active flag are not part of the
     * snapshot.
     */
    public void rollback() {
        this.processingId = processingIdClone;

        this.state = stateClone;
        this.expires = expiresClone;
        this.expired = expiredClone;

        this.length = lengthClone;
        metaData.rollback();
    }

    public void setCacheKeyReference(Object cacheKeyReference) {
        this.cacheKeyReference = cacheKeyReference;
    }

    /**
     * Copies the fields into the store record in the form the loading constructor reads back: the
     * state as its value and the expiry as milliseconds.
     */
    public void setCommon(DbSequenceData sequenceData) {
        sequenceData.setCommon(id, wireId, endpointPath, processingId, state
                .getValue(), expires.getTime(), length, metaData);
    }

    static {
        log = Category.getCategory(SequenceImpl.class.getName());
    }

    /**
     * Checks expiry first, then BROKEN or DESTROYED, then the optional inner checker. For "state"
     * on an expired sequence the message reads "Can not change/get state on already expired
     * sequence!".
     */
    protected class ExpirationBrokenChecker implements Checker {
        private final ExpirationChecker inner;

        public ExpirationBrokenChecker() {
            this(null);
        }

        public ExpirationBrokenChecker(String what) {
            this(what, null);
        }

        public ExpirationBrokenChecker(String what, Checker inner) {
            this.inner = new ExpirationChecker(what, new BrokenChecker(what,
                    inner));
        }

        public boolean check() throws SequenceException {
            return inner.check();
        }

        /**
         * The given text changes only the expiry message; the broken check still uses the text
         * given to the constructor.
         */
        public boolean check(String what) throws SequenceException {
            return inner.check(what);
        }
    }

    private class ExpirationChecker implements Checker {
        private final String what;

        private final Checker inner;

        public ExpirationChecker() {
            this(null, null);
        }

        public ExpirationChecker(String what) {
            this(what, null);
        }

        public ExpirationChecker(String what, Checker inner) {
            this.what = what;
            this.inner = inner;
        }

        public boolean check() throws SequenceException {
            return check(what);
        }

        /**
         * Throws on an expired sequence; otherwise the inner checker's answer decides, or true
         * when there is no inner checker.
         */
        public boolean check(String what) throws SequenceException {
            if (expired) {
                throw new SequenceException("Can not change/get " + what
                        + " on already expired sequence!", SequenceImpl.this);
            }
            if (inner != null) {
                return inner.check();
            }
            return true;
        }
    }

    private class BrokenChecker implements Checker {
        private final String what;

        private final Checker inner;

        public BrokenChecker(String what) {
            this(what, null);
        }

        public BrokenChecker(String what, Checker inner) {
            this.what = what;
            this.inner = inner;
        }

        public boolean check() throws SequenceException {
            // DESTROYED is refused the same way as BROKEN, and the message names the current
            // state.
            if (state == OneWaySequence.State.BROKEN
                    || state == OneWaySequence.State.DESTROYED) {
                throw new SequenceException("Can not change " + what + " on "
                        + state + " sequence!", SequenceImpl.this);
            }
            if (inner != null) {
                return inner.check();
            }
            return true;
        }
    }

    /**
     * Narrows the transaction Worker so that work() may throw only SequenceException among checked
     * exceptions.
     */
    public interface Worker extends org.ixretia.wasp.transaction.Worker {
        Object work() throws SequenceException;
    }

    public interface Checker extends org.ixretia.wasp.transaction.Checker {
        /**
         * Checks if current sequence's state allows to continue in operation.
         * Returns false if the operation should not continue; it can also
         * throw an exception.
         */
        boolean check() throws SequenceException;
    }

    /**
     * Mutable holder, so the anonymous Worker in expire() can record the state it replaced through
     * a final local.
     */
    private static class StateHolder {
        private OneWaySequence.State state;

        public OneWaySequence.State getState() {
            return state;
        }

        public void setState(OneWaySequence.State state) {
            this.state = state;
        }
    }
}
