/*
 * Stores messages arriving on the receiving side of a sequence, keeping a cache in step with a
 * persistent destination store registered in Context. add runs a check and then a worker through
 * Template.invoke on the sequence. The check rejects message numbers past the sequence length and
 * skips numbers already received. The worker records the number, opens the sequence, and puts the
 * message either in the cache as marked (ready to hand out) or in a separate unmarked list, then
 * writes it to the store. delete records delivery, removes the message from the store, moves the
 * next message number from the unmarked list into the cache, and updates the sequence state.
 */
package com.ixretia.wasp.wsrm.feb2005.msgstore.persistent;

import com.garnetor.debug.Category;
import com.ixretia.wasp.wsrm.feb2005.msgstore.DestinationMessageStore;
import com.ixretia.wasp.wsrm.feb2005.msgstore.persistent.conf.DestinationStoreConfig;
import com.ixretia.wasp.wsrm.feb2005.provider.Message;
import com.ixretia.wasp.wsrm.feb2005.provider.fault.LastMessageNumberExceededFault;
import com.ixretia.wasp.wsrm.feb2005.sequence.SequenceImpl;

import org.garnetor.util.LongSet;
import org.garnetor.wasp.Context;
import org.garnetor.wasp.WaspInternalException;
import org.ixretia.wasp.transaction.Checker;
import org.ixretia.wasp.transaction.CompletionException;
import org.ixretia.wasp.transaction.ResourceOperationException;
import org.ixretia.wasp.transaction.Template;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequence;
import org.ixretia.wasp.wsrm.sequence.OneWaySequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;
import org.ixretia.wasp.wsrm.store.MessageStore;
import org.ixretia.wasp.wsrm.store.PersistentStoreException;
import org.ixretia.wasp.wsrm.store.SequenceMetaData;

public class DestinationMessageStoreImpl extends MessageStoreImpl implements DestinationMessageStore {
    private final static Category log = Category.getCategory(DestinationMessageStoreImpl.class.getName());

    /**
     * Static, so every instance shares it, and each constructor call reassigns it from Context.
     */
    private static org.ixretia.wasp.wsrm.store.DestinationMessageStore destinationStore;

    /**
     * A null conf gives the cache a null config and leaves unmarkedSize as it was. The constructor
     * logs and throws when no destination store is registered, so an instance never exists without
     * one.
     */
    public DestinationMessageStoreImpl(DestinationStoreConfig conf) throws WaspInternalException {
        this.cache = new DestinationCacheImpl(conf == null ? null : conf.getCache());
        if (conf != null) {
            ((DestinationCacheImpl) this.cache).unmarkedSize = conf.getUnmarkedSize();
        }

        if (Context.isRegistered(org.ixretia.wasp.wsrm.store.DestinationMessageStore.class)) {
            destinationStore = (org.ixretia.wasp.wsrm.store.DestinationMessageStore) Context.getInstance(org.ixretia.wasp.wsrm.store.DestinationMessageStore.class);
        } else {
            log.error("Destination persistent message store not registered in context, WS-RM will not work");
            throw new WaspInternalException("Destination persistent message store not registered in context, WS-RM will not work");
        }
    }

    /**
     * The worker returns the sequence, which is non-null, so a run that reaches it yields true. If
     * Template.invoke throws a checked exception that is not one of the listed types, ret_value
     * stays null and the result is false.
     */
    public boolean add(final Message message, boolean create) throws ResourceOperationException, CompletionException, SequenceException, LastMessageNumberExceededFault {
        final SequenceImpl sequence = (SequenceImpl) message.getSequence();
        final String sequenceID = sequence.getID();
        final String wireID = sequence.getWireId();
        final long messageNumber = message.getMessageNumber();
        // Used for in-order marking: message 5 goes in as marked only when 4 is already in the
        // delivered set.
        final long previous = messageNumber - 1;
        final long timeWhenReceived = System.currentTimeMillis();
        // The item is built before the transaction starts. The same receive time is later passed
        // to the store insert, so the cache and the store record one timestamp.
        final Cache.Item item = cache.newItem(message, timeWhenReceived);

        Object ret_value = null;
        try {
            ret_value = Template.invoke(sequence, new Checker() {
                public boolean check() throws LastMessageNumberExceededFault {
                    // check if the sequence's length permits to add the message
                    long length = sequence.getLength();
                    // A length of -1 means no length is set yet. With length 10, message 11 raises
                    // the fault and message 10 passes.
                    if (length != -1 && messageNumber > length) {
                        throw new LastMessageNumberExceededFault(wireID, sequence.isOutput(), messageNumber, "The sequence length is " + length + ", the message number " + messageNumber + " cannot be delivered! Sequence: " + sequenceID);
                    }

                    // needToUnregister records whether this call did the registration, so the
                    // duplicate branch undoes only its own registration.
                    boolean needToUnregister = Template.registerNewResource(cache);
                    // Loaded per call; the worker below reads the meta data from the sequence again.
                    SequenceMetaData metaDataTemp = sequence.getMetaData();
                    // For a duplicate the check returns false and nothing is written to the cache
                    // or the store.
                    LongSet received = metaDataTemp.getReceived();

                    // decide if the new message should be added to the store
                    if (received.contains(messageNumber)) {
                        // do not store duplicit message
                        Template.unregisterNewResource(cache, needToUnregister);
                        return false;
                    } else {
                        return true;
                    }
                }

            }, new SequenceImpl.Worker() {
                public Object work() throws SequenceException {
                    // Metadata is read again here rather than reused from the check. A message is
                    // marked when it is number 1, when the policy is not in-order, or when its
                    // predecessor is delivered. Under in-order, message 3 arriving while 2 is
                    // undelivered goes to the unmarked list.
                    SequenceMetaData metaDataTemp = sequence.getMetaData();
                    // determine if this message if going to be marked
                    boolean insertAsMarked = ((messageNumber == 1)
                            || (!message.getPolicy().inOrder())
                            || (metaDataTemp.getDelivered().contains(previous)));

                    // add message number to received messages, which are stored in the store
                    metaDataTemp.getReceived().add(messageNumber);

                    // update sequence
                    sequence.setState(OneWaySequence.State.OPEN);
                    // Fixing the length at the last message's number makes any higher number fail
                    // the check above.
                    if (message.isLast()) {
                        sequence.setLength(messageNumber);
                    }

                    try {
                        // Before a marked item is added, the cache is refilled from the store.
                        // signal then wakes callers waiting in get. An unmarked item stays out of
                        // the cache until delete of its predecessor promotes it.
                        if (insertAsMarked) {
                            // add to cache as marked
                            cache.refill(_getStore());
                            cache.add(item);
                            cache.signal();
                        } else {
                            // add to the separate unmarked list in the cache
                            ((DestinationCache) cache).putUnmarked(item);
                        }

                        // insert to store, marked or unmarked
                        destinationStore.insert(sequenceID, messageNumber, message, insertAsMarked, timeWhenReceived);
                    } catch (PersistentStoreException psex) {
                        // Store failures surface as a SequenceException tied to this sequence.
                        throw new SequenceException(psex, sequence);
                    }

                    return sequence;
                }
            }, null);
        } catch (CompletionException cex) {
            // The declared exception types and runtime exceptions are rethrown unchanged. Any
            // other exception is logged and swallowed.
            throw cex;
        } catch (ResourceOperationException rex) {
            throw rex;
        } catch (SequenceException sex) {
            throw sex;
        } catch (LastMessageNumberExceededFault lastMsgEx) {
            throw lastMsgEx;
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            // should not happen
            log.error("Should not happen " + ex);
            ex.printStackTrace();
        }

        return ret_value != null;
    }

    /**
     * Runs after a message has been handed on. It adds the number to delivered before touching the
     * store, so the state update at the end sees it.
     */
    public void delete(final IOneWaySequence sq, final long messageNumber) throws ResourceOperationException, CompletionException, SequenceException {
        final String sequenceID = sq.getID();

        ((SequenceImpl) sq).invocationTemplate(null, new SequenceImpl.Worker() {
            public Object work() throws SequenceException {
                SequenceMetaData meta = sq.getMetaData();

                // add message number also to delivered messages
                meta.getDelivered().add(messageNumber);
                // The registration result is ignored here, unlike in add, since nothing is
                // unregistered on this path.
                Template.registerNewResource(cache);

                try {
                    // delete from store
                    destinationStore.delete(sequenceID, messageNumber);

                    // next message id
                    long nextMsgId = messageNumber + 1;

                    // get message with messageNumber + 1 from the unmarked list ...
                    Cache.Item nextMsg = ((DestinationCache) cache).removeUnmarked(CacheImpl.ItemImpl.createKey(sequenceID, nextMsgId));
                    // Deleting 4 looks for 5 in the unmarked list. If 5 is found, it is added to
                    // the cache after a refill so get can return it.
                    if (nextMsg != null) {
                        // ... and add it to the cache
                        cache.refill(_getStore());
                        cache.add(nextMsg);
                    }

                    // mark next message as to process next time
                    destinationStore.setMarked(sequenceID, nextMsgId);

                    // The store marks the next number whether or not it was in the unmarked list.
                    // signal then wakes waiters in get.
                    cache.signal();
                } catch (PersistentStoreException psex) {
                    throw new SequenceException(psex, sq);
                }

                // Recomputes COMPLETED or DELIVERED now that the delivered set has grown.
                _setSequenceState(sq, meta);
                return null;
            }
        }, null);
    }

    public LongSet getReceivedMessageNumbers(IOneWaySequence sequence) throws ResourceOperationException, CompletionException, SequenceException {
        sequence.getID();

        LongSet result = null;

        sequence.lock();
        try {
            // A new LongSet is built from the received set while the sequence lock is held, so it
            // cannot be built during a concurrent change made under that lock.
            result = new LongSet(sequence.getMetaData().getReceived());
        } finally {
            sequence.unlock();
        }
        return result;
    }

    /**
     * Marks this store as the receiving side.
     */
    final boolean _isOutput() {
        return false;
    }

    /**
     * Supplies the shared destination store to the base-class operations.
     */
    final MessageStore _getStore() {
        return destinationStore;
    }

    // overrides

    public final String toString() {
        return "Destination";
    }

}
