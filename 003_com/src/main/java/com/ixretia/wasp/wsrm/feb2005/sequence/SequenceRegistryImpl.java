/*
 * Manages one-way reliable-messaging sequences by keeping a cache in front of a persistent
 * SequenceStore. Each storage operation runs through invocationTemplate, which passes the cache,
 * an optional Checker, a Worker and an optional transaction listener to Template.invoke. Creation
 * registers resources, queues the sequence for expiration, stores and caches it, and tells
 * listeners only after the transaction completes with status 0. _getSequence looks in the cache
 * before the store, and the endpoint publish and unpublish callbacks load, block or release every
 * sequence stored under an endpoint path. Expiry removes a sequence from cache, store and sequence
 * queue, then fires onExpire listeners; subclasses build sequence objects from stored data through
 * _createSequence.
 */
package com.ixretia.wasp.wsrm.feb2005.sequence;

import com.garnetor.debug.Category;
import com.garnetor.util.UUID;
import com.ixretia.wasp.webservice.ServiceEndpointImpl;
import com.ixretia.wasp.wsrm.feb2005.Module;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.ixretia.wasp.transaction.CompletionException;
import org.ixretia.wasp.transaction.PropagationContext;
import org.ixretia.wasp.transaction.ResourceOperationException;
import org.ixretia.wasp.transaction.Template;
import org.ixretia.wasp.webservice.IServiceEndpointListener;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.webservice.PublishException;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.ixretia.wasp.wsrm.feb2005.ISequenceListener;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequence;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequenceRegistry;
import org.ixretia.wasp.wsrm.sequence.OneWaySequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;
import org.ixretia.wasp.wsrm.sequence.SequenceListener;
import org.ixretia.wasp.wsrm.sequence.SequenceRegistry;
import org.ixretia.wasp.wsrm.store.PersistentStoreException;
import org.ixretia.wasp.wsrm.store.SequenceStore;

public abstract class SequenceRegistryImpl extends SequenceRegistry
        implements IOneWaySequenceRegistry, IServiceEndpointListener {

    private static final Category log = Category.getCategory(SequenceRegistryImpl.class.getName());

    /**
     * Every lookup, creation and removal goes through this cache, which is also the first argument
     * to Template.invoke on each invocation.
     */
    private final SequenceCache sequenceCache = new SequenceCache();
    
    /**
     * Must be assigned by a subclass before any lookup, creation or endpoint callback, since all
     * of those dereference it.
     */
    protected SequenceStore sequenceStore;

    protected SequenceRegistryImpl() {
    }

    /**
     * Builds, persists and caches a new sequence inside one invocation and returns it; listeners
     * hear onCreate only after the transaction completes with status 0. With allowGeneratingSuffix
     * a fresh UUID is appended straight to the id with no separator (id "abc" with uuid "U"
     * becomes "abcU"), and a null id becomes "urn:" followed by the UUID.
     */
    public IOneWaySequence _createAndRegisterSequence(final OneWaySequenceInfo info, boolean allowGeneratingSuffix) throws SequenceException {

        final IOneWaySequence sequence;

        if (allowGeneratingSuffix) {
            String suffix = UUID.uuidgen();
            info.setId(info.getId() == null ? "urn:" + suffix : info.getId() + suffix);
        }

        // Created before the transactional work so the final reference can be used both by the
        // worker and by the after-completion listener.
        sequence = (IOneWaySequence) info._createSequence();

        invocationTemplate(null, new Worker() {
            public Object work() throws SequenceException {
                try {
                    // Both the sequence queue resource and the new sequence are registered with
                    // the Template before the expiration queue, provider and store are touched.
                    Template.registerNewResource(SequenceQueueImpl.getResource());
                    Template.registerNewResource(sequence);

                    Date date = sequence.getExpires();
                    // The queue key is the negated expiry time in milliseconds, so a later expiry
                    // gets a smaller key: expiring at 2000 ms gives -2000, at 1000 ms gives -1000.
                    // onSetExpires uses the same negation, and getExpires must not return null
                    // here.
                    Module.getSequenceExpirationQueue().insert(sequence, -date.getTime());

                    Module.getProvider().onCreate(sequence);
                    
                    storeNewSequence(sequence);

                    // Reached only when the store insert and caching succeeded, so any earlier
                    // exception leaves the sequence inactive.
                    sequence.setActive(true);

                } catch (ResourceOperationException e) {
                    // ResourceOperationException, including store failures rethrown by
                    // storeNewSequence, reaches the caller as a SequenceException tied to this
                    // sequence.
                    throw new SequenceException(e, sequence);
                }
                return null;
            }
        },
        new PropagationContext.TransactionListener() {

            public void beforeCompletion(PropagationContext transaction) {

            }

            public void afterCompletion(PropagationContext transaction, int status) {
                if (status == 0) {
                    // The iterator may be null when no listeners are found, hence the guard below.
                    Iterator i = getCloneListenersForProcessing(info.getProcessing());
                    
                    if (i != null){
                        while (i.hasNext()) {
                            ((SequenceListener)i.next()).onCreate(sequence);
                        }
                    }
                }
            }
        }
        );
        
        return sequence;
    }

    /**
     * Writes to the store before the cache, so a failed insert leaves nothing cached for this
     * sequence.
     */
    private void storeNewSequence(IOneWaySequence sequence) throws ResourceOperationException {
        try {
            sequenceStore.insertSequence(sequence.getSequenceData());
        } catch (PersistentStoreException e) {
            throw e;
        }
        sequenceCache.put(sequence);
    }

    /**
     * Gets the sequence with the given ID, from the cache or the store.
     * @param id sequence ID
     * @return resulting sequence object (if found), otherwise null
     */
    protected IOneWaySequence _getSequence(final String id, final Processing processing) throws SequenceException {
        // Yields null when neither the cache nor the store knows the id; a store hit is cached by
        // _getSequenceFromStore.
        return (IOneWaySequence)invocationTemplate(new Worker() {
            public Object work() throws SequenceException {
                SequenceImpl sequence = sequenceCache.get(id);
                if (sequence == null){
                    sequence = _getSequenceFromStore(id, processing);
                }
                return sequence;
            }
        }, null);
    }

    /**
     * Subclass hook that turns stored data into a live sequence bound to the given processing;
     * callers in this class put the result into the cache.
     */
    protected abstract SequenceImpl _createSequence(SequenceStore.SequenceData sequenceData, Processing processing) throws SequenceException;

    /**
     * A missing record returns null without caching anything; store failures become
     * SequenceException.
     */
    private SequenceImpl _getSequenceFromStore(final String id, final Processing processing) throws SequenceException {
        return (SequenceImpl) invocationTemplate(new Worker() {
             public Object work() throws SequenceException {

                SequenceStore.SequenceData sequenceData = null;
                try {
                    sequenceData = sequenceStore.getSequence(id);
                } catch (PersistentStoreException e) {
                    throw new SequenceException(e);
                }
                if (sequenceData == null) {
                    return null;
                }
                 SequenceImpl sequence = _createSequence(sequenceData, processing);
                 sequenceCache.put(sequence);
                 return sequence;
            }
        }
        , null);
    }

    /**
     * Keyed by the stored primary-key id, so repeated loads of the same record return one cached
     * instance and _createSequence runs only on a miss.
     */
    protected SequenceImpl _getOrCreateSequence(SequenceStore.SequenceData sequenceData, Processing processing) throws SequenceException {
        SequenceImpl sequence;
        sequence = sequenceCache.get(sequenceData.getIdPK());
        if (sequence == null) {
            sequence = _createSequence(sequenceData, processing);
            sequenceCache.put(sequence);
        }
        return sequence;
    }

    /**
     * Always asks the store first, because the cache is keyed by the stored id rather than the
     * wire id; the record found is then matched against the cache.
     */
    public IOneWaySequence _getSequenceFromWireId(final String wireId, final Processing processing) throws SequenceException {
        SequenceImpl sequence = (SequenceImpl) invocationTemplate(new Worker() {
            public Object work() throws SequenceException {
                SequenceStore.SequenceData sequenceData = null;

                try {
                    sequenceData = sequenceStore.getSequenceFromWireId(wireId);
                } catch (PersistentStoreException e) {
                    throw new SequenceException(e);
                }
                if (sequenceData == null) {
                    return null;
                }

                return _getOrCreateSequence(sequenceData, processing);
            }
        }
            , null);
        return sequence;
    }

    /**
     * Runs after an endpoint is published and loads every sequence stored under its path, passing
     * the endpoint as the processing. Any SequenceException is logged and swallowed, so a load
     * failure never fails the publish.
     */
    public void onPublishDone(final ServiceEndpoint serviceEndpoint) {
        final String endpointPath = serviceEndpoint.getPath();
        try {
            invocationTemplate(new Worker() {
                private void unblockSequences() throws SequenceException {

                    String[] sequenceIDs = null;
                    try {
                        sequenceIDs = sequenceStore.findSequenceIDs(endpointPath);
                    } catch (PersistentStoreException e) {
                        log.error("An exception while finding sequences, no sequence has been loaded, not processed messages may remain blocked.", e);
                        throw new SequenceException(e);
                    }

                    // The result is discarded; only the loading and caching performed by
                    // _getSequence matter here.
                    for (int i = 0; i < sequenceIDs.length; i++) {
                        String sequenceID = sequenceIDs[i];
                        _getSequence(sequenceID, serviceEndpoint);
                    }
                }

                public Object work() throws SequenceException {
                    unblockSequences();
                    return null;
                }
            });
        } catch (SequenceException e) {
            log.error("An exception during unblocking the input sequences of the service at " +  endpointPath + 
                    " not processed sequences may remain blocked.", e); 
        }
    }

    /**
     * Nothing happens at publish start; loading waits for onPublishDone.
     */
    public void onPublish(final ServiceEndpoint serviceEndpoint) throws PublishException {
    }

    /**
     * For each sequence stored under the endpoint path: block it through the provider, drop it
     * from the cache and release it, then unregister the endpoint as processing. A failed store
     * query is logged and returns with nothing blocked; ids that cannot be loaded are logged and
     * skipped.
     */
    private void blockSequences(ServiceEndpoint serviceEndpoint) throws SequenceException {
        String endpointPath = serviceEndpoint.getPath();
        String[] sequenceIDs = null;
        try {
            sequenceIDs = sequenceStore.findSequenceIDs(endpointPath);
        } catch (PersistentStoreException e) {
            log.error("An exception while finding " + sequenceStore + "s, no sequence has been loaded, not processed messages may remain unblocked.", e);
            return;
        }

        for (int i = 0; i < sequenceIDs.length; i++) {
            String sequenceID = sequenceIDs[i];
            IOneWaySequence sequence = _getSequence(sequenceID, serviceEndpoint);
            if (sequence == null) {
                log.error("The " + sequenceStore + " " + sequenceID + "was not found, cannot be stopped!!");
            } else {
                Module.getProvider().blockSequence(sequence, true);
                removeSequence(sequence);

                // Called once per sequence found, each time with the same endpoint.
                unregisterSequenceForProcessing(serviceEndpoint);
            }
        }
    }

    /**
     * Blocking failures surface as PublishException so the unpublish caller sees them.
     */
    public void onUnpublish(ServiceEndpoint serviceEndpoint) throws PublishException {
        try {
            blockSequences(serviceEndpoint);
        } catch (SequenceException e) {
            throw new PublishException(e);
        }
    }

    final private void removeSequence(final IOneWaySequence sequence) throws SequenceException {
        // The checker reports true only while the sequence has not expired and is handed to
        // Template.invoke together with the worker.
        invocationTemplate(new Checker() {
            public boolean check() {
                return sequence.isExpired() == false;
            }
        }, new Worker() {
            public Object work() throws SequenceException {
                sequenceCache.remove(sequence);
                sequence.release();
                // the sequence stays in the store
                return null;
            }
        }, null);

    }

    /**
     * Only rewrites the stored record; the cached instance is left as it is.
     */
    public void update(SequenceImpl sequence) throws SequenceException {
        try {
            sequenceStore.updateSequence(sequence.getSequenceData());
        }  catch (PersistentStoreException e) {
            throw new SequenceException(e, sequence);
        }
    }

    public void onMessageConfirmation(IOneWaySequence sequence, long messageNr) throws ResourceOperationException, SequenceException {
        Module.getProvider().onMessageConfirmation(sequence, messageNr);
    }

    /**
     * Forwards a state change to every listener registered for the sequence's processing, chosen
     * by the new state's numeric value. Values 2 and 3 reach all listeners as onComplete and
     * onBreak, the latter with the given exception; values 1, 6 and 7 reach only ISequenceListener
     * implementations as onDelivered, onHandshake and onTerminate.
     */
    public void onSetState(IOneWaySequence sequence,
                           OneWaySequence.State oldState,
                           OneWaySequence.State newState,
                           SequenceException se) throws SequenceException {

        int newStateVal = newState.getValue();

        SequenceListener listener;
        Iterator i = getCloneListenersForProcessing(sequence.getProcessing());

        if (i != null){
            while (i.hasNext()) {
                listener = (SequenceListener) i.next();
                switch (newStateVal) {
                    case 2:
                        listener.onComplete(sequence, oldState);
                        break;
                    case 3:
                        listener.onBreak(se, oldState);
                        break;
                    default:
                        if (listener instanceof ISequenceListener) {
                            ISequenceListener sequenceListener = (ISequenceListener) listener;
                            switch (newStateVal) {
                                case 1:
                                    sequenceListener.onDelivered(sequence, oldState);
                                    break;
                                case 6:
                                    sequenceListener.onHandshake(sequence, oldState);
                                    break;
                                case 7:
                                    sequenceListener.onTerminate(sequence, oldState);
                                    break;
                                default:
                                    return;
                            }
                        }
                }
            }
        }
    }

    /**
     * Notifies listeners by id and direction, using the listeners of the sequence's own
     * processing.
     */
    public void onExpire(IOneWaySequence sequence) {
        SequenceListener listener;
        Iterator i = getCloneListenersForProcessing(sequence.getProcessing());
        while (i.hasNext()) {
            listener = (SequenceListener) i.next();
            listener.onExpire(sequence.getID(), sequence.isOutput());
        }
    }

    /**
     * Passes null as the processing, so the lookup is made for no particular endpoint or client.
     */
    public void onExpire(String sequenceID, boolean output) {
        SequenceListener listener;
        Iterator i = getCloneListenersForProcessing(null);
        while (i.hasNext()) {
            listener = (SequenceListener) i.next();
            listener.onExpire(sequenceID, output);
        }
    }

    public void onBroken(String sequenceID, boolean output) throws SequenceException {
        Module.getProvider().onBroken(sequenceID, output);
    }
    
    /**
     * For a ServiceEndpointImpl of type 1, listeners are looked up under the ServiceClient kept in
     * its context data as "async.client" instead of under the endpoint; any other processing,
     * including null, is used as given. The result comes from the processing registry and may be
     * null.
     */
    private Iterator getCloneListenersForProcessing(Processing processing){

        if ((processing != null) && (processing instanceof ServiceEndpointImpl)){
            ServiceEndpointImpl se = (ServiceEndpointImpl)processing;
            if (se.getType() == 1){
                processing = (ServiceClient)se.getContext().getContextData().get("async.client");
            }
        }
        
        return getListenersIteratorClone(processing);
    }
    
    /**
     * Keeps the expiration queue key consistent with creation: the same negated timestamp,
     * re-keyed through update instead of insert.
     */
    public void onSetExpires(IOneWaySequence sequence) throws SequenceException {
        Date date;
        date = sequence.getExpires();
        Module.getSequenceExpirationQueue().update(sequence, -date.getTime());
    }

    /**
     * These static helpers only delegate to processingRegistry.
     */
    protected static Processing getProcessing(long processingID) {
        return processingRegistry.getProcessing(processingID);
    }

    protected static long registerSequenceForProcessing(Processing processing) throws SequenceException {
        return processingRegistry.registerSequenceForProcessing(processing);
    }

    private static void unregisterSequenceForProcessing(Processing processing) {
        processingRegistry.unregisterSequenceForProcessing(processing);
    }

    private static Iterator getListenersIteratorClone(Processing processing) {
        return processingRegistry.getListenersIteratorClone(processing);
    }

    /**
     * Returns the store's list for the prefix as is, which may be null or empty.
     */
    protected List _getSequences(final String prefix, final Processing processing) throws SequenceException {
        return (List)invocationTemplate(null, new Worker() {
            public Object work() throws SequenceException {
                List list = null;
                try {
                    list = sequenceStore.findSequences(prefix);
                } catch (PersistentStoreException e) {
                    throw new SequenceException(e);
                }
                if ((list != null) && (list.size() == 0)){
                }
                return list;
            }
        }, null);
    }

    /**
     * The sequence's processing is captured by the listener, so it can still be unregistered after
     * the sequence leaves cache and store.
     */
    public void expire(final IOneWaySequence sequence) throws SequenceException {
        // unregister the sequence's processing once the transaction completes successfully

        expire(sequence.getID(), sequence.isOutput(), new PropagationContext.TransactionListener() {
                    public void beforeCompletion(PropagationContext transaction) {
                    }

                    public void afterCompletion(PropagationContext transaction, int status) {
                        if (status == 0) {
                            unregisterSequenceForProcessing(sequence.getProcessing());
                        }
                    }
                });
    }

    /**
     * No extra listener here, so the processing registration is left in place.
     */
    protected void expire(final String sequenceId, final boolean output) throws SequenceException {
        expire(sequenceId, output, null);
    }

    /**
     * In one invocation the provider is told the sequence is broken, then the sequence leaves the
     * cache, the store and the sequence queue. After completion the caller's listener runs first,
     * then onExpire listeners fire whatever the completion status is.
     */
    private void expire(final String sequenceId, final boolean output,
                        final PropagationContext.TransactionListener listener) throws SequenceException {

        invocationTemplate(null, new Worker() {
            public Object work() throws SequenceException {

                onBroken(sequenceId, output);

                sequenceCache.remove(sequenceId);

                try {
                    sequenceStore.removeSequence(sequenceId);
                    Module.getSequenceQueue().removeSequence(sequenceId, output);
                } catch (PersistentStoreException e) {
                    throw new SequenceException(e);
                }
                return null;
            }
        }, new PropagationContext.TransactionListener() {
                    public void beforeCompletion(PropagationContext transaction) throws CompletionException {
                        if (listener != null){
                            listener.beforeCompletion(transaction);
                        }
                    }

                    public void afterCompletion(PropagationContext transaction, int status) {
                        if (listener != null){
                            listener.afterCompletion(transaction, status);
                        }
                        onExpire(sequenceId, output);
                    }
                });
    }



    /**
     * Every overload below ends here. SequenceException and RuntimeException pass through
     * unchanged, and any other exception from Template.invoke is wrapped in a SequenceException.
     */
    public Object invocationTemplate(Checker checker, Worker worker, PropagationContext.TransactionListener transactionListener)
            throws SequenceException {
        try {
            return Template.invoke(sequenceCache, checker, worker, transactionListener);
        } catch (SequenceException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new SequenceException(e);
        }
    }

    public Object invocationTemplate(Worker worker, PropagationContext.TransactionListener transactionListener)
            throws SequenceException {
        return invocationTemplate(null, worker, transactionListener);
    }

    public Object invocationTemplate(Worker worker) throws SequenceException {
        return invocationTemplate(null, worker, null);
    }

    /**
     * One Invoker serves as both checker and worker.
     */
    public Object invocationTemplate(Invoker invoker, PropagationContext.TransactionListener listener) throws SequenceException {
        return invocationTemplate(invoker, invoker, listener);
    }

    public Object invocationTemplate(Invoker invoker) throws SequenceException {
        return invocationTemplate(invoker, invoker, null);
    }

    /**
     * The sequence lock is held for the provider query and released in finally, so a thrown
     * exception never leaves it locked; both provider exception types are wrapped with the
     * sequence.
     */
    public OneWaySequence.MessageState getMessageState(final IOneWaySequence sequence, final long messageNr) throws SequenceException {
        sequence.lock();
        try {
            return Module.getProvider().getMessageState(sequence, messageNr);
        } catch (ResourceOperationException e) {
            throw new SequenceException(e, sequence);
        } catch (CompletionException e) {
            throw new SequenceException(e, sequence);
        } finally {
            sequence.unlock();
        }
    }


    /**
     * Joins the Worker and Checker roles so a single object fits the Invoker overloads of
     * invocationTemplate.
     */
    private interface Invoker extends Worker, Checker{

    }

}
