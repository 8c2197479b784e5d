/*
 * Keeps the sending side's outgoing messages in two places: an in-memory cache and a persistent
 * source store taken from the Context when the object is built. Each public operation builds a
 * checker and a worker and runs them through Template.invoke or the sequence's invocationTemplate,
 * and every worker registers the cache as a resource. add records a message number as received and
 * opens the sequence. delete applies an acknowledgement by moving numbers into the delivered set
 * and removing them from the store and the cache. reschedule moves a message's next send time
 * forward, and deleteCSMessage reuses delete for message number zero.
 */
package com.ixretia.wasp.wsrm.feb2005.msgstore.persistent;

import com.garnetor.debug.Category;
import com.ixretia.wasp.wsrm.feb2005.msgstore.SourceMessageStore;
import com.ixretia.wasp.wsrm.feb2005.msgstore.persistent.conf.SourceStoreConfig;
import com.ixretia.wasp.wsrm.feb2005.provider.Message;
import com.ixretia.wasp.wsrm.feb2005.provider.fault.InvalidAcknowledgementFault;
import com.ixretia.wasp.wsrm.feb2005.provider.fault.LastMessageNumberExceededFault;
import com.ixretia.wasp.wsrm.feb2005.sequence.SequenceImpl;

import java.util.Iterator;

import org.garnetor.util.LongSet;
import org.garnetor.wasp.Context;
import org.garnetor.wasp.WaspInternalException;
import org.ixretia.wasp.transaction.Checker;
import org.ixretia.wasp.transaction.CompletionException;
import org.ixretia.wasp.transaction.ResourceOperationException;
import org.ixretia.wasp.transaction.Template;
import org.ixretia.wasp.transaction.Worker;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOutputSequence;
import org.ixretia.wasp.wsrm.sequence.OneWaySequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;
import org.ixretia.wasp.wsrm.store.MessageStore;
import org.ixretia.wasp.wsrm.store.PersistentStoreException;
import org.ixretia.wasp.wsrm.store.SequenceMetaData;

public class SourceMessageStoreImpl extends MessageStoreImpl
        implements SourceMessageStore {

    private static final Category log = Category.getCategory(
            SourceMessageStoreImpl.class.getName());
    /**
     * Static, so it is shared by every instance; the constructor sets it, and the workers and
     * _getStore read it.
     */
    private static org.ixretia.wasp.wsrm.store.SourceMessageStore sourceStore;

    /**
     * The constructor throws WaspInternalException when no SourceMessageStore is registered in the
     * Context, so an instance never exists without a backing store; a null config gives the cache
     * null settings.
     */
    public SourceMessageStoreImpl(SourceStoreConfig config)
            throws WaspInternalException {
        this.cache = new SourceCacheImpl(config == null
                ? null : config.getCache());

        if (Context.isRegistered(
                org.ixretia.wasp.wsrm.store.SourceMessageStore.class)) {
            this.sourceStore = (org.ixretia.wasp.wsrm.store.
                    SourceMessageStore)
                    Context.getInstance(
                    org.ixretia.wasp.wsrm.store.SourceMessageStore.class);
        } else {
            log.error("Source persistent message store not registered in "
                    + "context, WS-RM will not work");
            throw new WaspInternalException("Source persistent message store"
                    + " not registered in context, WS-RM will not work");
        }
    }

    /**
     * Returns true when Template.invoke yields a non-null result, which the worker always does by
     * returning the sequence; any other checked exception is logged and gives false.
     */
    public boolean add(final Message message, final boolean active)
            throws
            ResourceOperationException,
            CompletionException,
            SequenceException,
            LastMessageNumberExceededFault {
        final SequenceImpl sequence = (SequenceImpl) message.getSequence();
        final String sequenceId = sequence.getID();
        final String wireId = sequence.getWireId();
        final long messageNumber = message.getMessageNumber();

        // One timestamp is shared by the cache item and the store row, so both record the same
        // receive time.
        final long timeWhenReceived = System.currentTimeMillis();
        final Cache.Item item = cache.newItem(message, timeWhenReceived);

        try {
            Checker checker = new Checker() {
                public boolean check() 
                        throws LastMessageNumberExceededFault {
                    long length = sequence.getLength();
                    // A length of -1 means the sequence has no fixed length; with length 10,
                    // message number 11 throws the fault.
                    if (length != -1 && messageNumber > length) {
                        throw new LastMessageNumberExceededFault(wireId,
                            sequence.isOutput(),
                            messageNumber, "The sequence length is " + length
                            + ", the message number " + messageNumber
                                + " cannot be sent! Sequence: " + sequenceId);
                    }
                    return true;
                }
            };

            Worker worker = new Worker() {

                public Object work()
                        throws
                        SequenceException,
                        PersistentStoreException {
                    Template.registerNewResource(cache);
                    // The message number joins the sequence's received set before the sequence is
                    // forced to OPEN.
                    sequence.getMetaData().getReceived().add(messageNumber);
                    sequence.setState(OneWaySequence.State.OPEN);
                    // Only inactive messages go into the cache; the cache is refilled from the
                    // store first, then the new item is added and waiting readers are signalled.
                    if (!active) {
                        cache.refill(_getStore());
                        cache.add(item);
                        cache.signal();
                    }
                    // The store row always gets the active flag, whichever branch was taken above.
                    sourceStore.insert(sequenceId, messageNumber, message,
                            message.getMetadata(), timeWhenReceived, active);
                    return sequence;
                }
            };

            Object result = Template.invoke(sequence, checker, worker, null);
            return result != null;

        } catch (CompletionException ce) {
            throw ce;

        } catch (ResourceOperationException roe) {
            throw roe;

        } catch (SequenceException se) {
            throw se;

        } catch (LastMessageNumberExceededFault lmee) {
            throw lmee;

        } catch (RuntimeException e) {
            throw e;

        } catch (Exception e) {
            log.error("Should not happen " + e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns an iterator over the cache metadata of the newly acknowledged messages, taken before
     * those messages are removed.
     */
    public Iterator delete(final IOutputSequence sequence,
            final LongSet intervals)
            throws
            InvalidAcknowledgementFault,
            ResourceOperationException,
            CompletionException,
            SequenceException {
        final String sequenceId = sequence.getID();
        final String wireId = sequence.getWireId();

        // An empty acknowledgement returns an empty iterator without touching the sequence, store
        // or cache.
        if (intervals.isEmpty()) {
            return new Iterator() {
                public boolean hasNext() {
                    return false;
                }

                public Object next() {
                    return null;
                }

                public void remove() {
                }
            };
        }

        try {
            Checker checker = new Checker() {
                public boolean check() throws InvalidAcknowledgementFault {
                    long currentLength = sequence.getCurrentLength();
                    // Acknowledging past what was sent is rejected; with current length 5, an
                    // acknowledgement that reaches 7 throws.
                    if (intervals.getMax() > currentLength) {
                        throw new InvalidAcknowledgementFault(wireId,
                                sequence.isOutput(),
                                intervals,
                                "An acknowledge of messages " + intervals +
                                " was received, but just messages up to number "
                                + currentLength + " were sent! Sequence: "
                                + sequenceId);
                    }
                    return true;
                }
            };

            SequenceImpl.Worker worker = new SequenceImpl.Worker() {

                public Object work() throws
                        SequenceException {
                    Template.registerNewResource(cache);
                    SequenceMetaData metaData = sequence.getMetaData();
                    LongSet delivered = metaData.getDelivered();
                    // This step changes the caller's intervals in place, removing numbers already
                    // delivered, so the later steps touch only new ones; delivered {1-3} with
                    // acknowledgement {1-5} leaves {4,5}.
                    intervals.difference(delivered);
                    // The metadata is read before the store and cache deletes below, because it
                    // describes messages that are about to be removed.
                    Iterator iterator = cache.getMetaData(sequenceId,
                            intervals, sourceStore);
                    delivered.union(intervals);
                    // The sequence state is recomputed from the metadata after the delivered set
                    // has grown.
                    MessageStoreImpl._setSequenceState(sequence, metaData);
                    try {
                        // Store failures are rethrown as SequenceException tied to this sequence,
                        // and the cache is cleared only after the store delete succeeds.
                        sourceStore.delete(sequenceId, intervals);
                    } catch (PersistentStoreException pse) {
                        throw new SequenceException(pse, sequence);
                    }
                    cache.delete(sequenceId, intervals);
                    return iterator;
                }
            };
            return (Iterator) Template.invoke(sequence, checker, worker, null);

        } catch (CompletionException ce) {
            throw ce;

        } catch (ResourceOperationException roe) {
            throw roe;

        } catch (SequenceException se) {
            throw se;

        } catch (InvalidAcknowledgementFault iaf) {
            throw iaf;

        } catch (RuntimeException e) {
            throw e;

        } catch (Exception e) {
            log.error("Should not happen " + e);
            e.printStackTrace();
            return null;
        }
    }

    public void reschedule(final Message message)
            throws ResourceOperationException,
            CompletionException,
            SequenceException {
        final SequenceImpl sequence = (SequenceImpl) message.getSequence();
        final String sequenceId = sequence.getID();
        final long messageNumber = message.getMessageNumber();
        // The next send time is now plus the retransmission interval; at time 1000 with interval
        // 3000 it becomes 4000.
        final long timeToReschedule = System.currentTimeMillis() +
                message.getPolicy().retransmissionInterval;

        sequence.invocationTemplate(
                new SequenceImpl.Checker() {

                    public boolean check() {
                        // Returning false skips the worker, so broken sequences and messages that
                        // are already delivered are never rescheduled.
                        if (sequence.getState() == OneWaySequence.State.BROKEN) {
                            return false;
                        }
                        if (sequence.getMetaData().getDelivered().contains(
                                messageNumber)) {
                            return false;
                        }
                        return true;
                    }
                },
                new SequenceImpl.Worker() {
                    public Object work()
                            throws SequenceException {
                        Template.registerNewResource(cache);
                        try {
                            // The cache is refilled from the store before the message is re-added
                            // with its new time, and the store row is updated last.
                            cache.refill(_getStore());
                            cache.add(message, timeToReschedule);
                            cache.signal();
                            sourceStore.updateTimeToReschedule(
                                sequenceId, messageNumber, timeToReschedule);
                        } catch (PersistentStoreException e) {
                            throw new SequenceException(e, sequence);
                        }
                        return null;
                    }
                },
                null);
    }

    /**
     * Looks in the cache first and reads from the persistent store only on a cache miss; it
     * returns null when neither holds the message.
     */
    public Message getMessage(final String sequenceId,
                              final long messageNumber)
            throws ResourceOperationException,
                   CompletionException,
                   SequenceException {
        try {
            return (Message) Template.invoke(
                    cache, null,
                    new Worker() {
                        public Object work()
                            throws PersistentStoreException {
                            Message message = null;
                            Cache.Item item = ((SourceCache) cache).get(
                                    sequenceId, messageNumber);
                            if (item == null) {
                                // On a cache miss the message is loaded with the class loader of
                                // Message.
                                message = (Message) _getStore()
                                        .selectMessage(sequenceId,
                                                       messageNumber,
                                                       Message.class.
                                                       getClassLoader());
                                if (message == null)
                                    return null;
                            } else
                                message = item.getMessage();
                            return message;
                        }
                    },
                    null);
        } catch (PersistentStoreException e) {
            throw e;
        } catch (SequenceException e) {
            throw e;
        } catch (CompletionException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            // Unexpected checked exceptions are wrapped in SequenceException instead of being
            // swallowed.
            log.error("Should not happen");
            throw new SequenceException(e);
        }
    }

    /**
     * Deletes the message with number zero and clears the active flag
     * of the sequence.
     */
    public Iterator deleteCSMessage(final IOutputSequence sequence)
            throws InvalidAcknowledgementFault,
                   ResourceOperationException,
                   CompletionException,
                   SequenceException {
        // A set holding only 0, so the normal delete checks and bookkeeping apply to that single
        // number.
        LongSet ls = new LongSet();
        ls.add(0L);
        Iterator it = delete(sequence, ls);
        // The active flag is cleared only after delete succeeds, and the cache is then signalled
        // so waiters see the change.
        sourceStore.clearActive(sequence.getID());
        cache.signal();
        return it;
    }

    /**
     * Always true, which marks this store as the output side.
     */
    final boolean _isOutput() {
        return true;
    }

    final MessageStore _getStore() {
        return sourceStore;
    }

    public final String toString() {
        return "Source";
    }
}
