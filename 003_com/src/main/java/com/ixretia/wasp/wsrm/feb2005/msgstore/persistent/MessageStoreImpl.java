/*
 * Base for message stores, holding a cache that subclasses assign, plus store access through
 * _getStore. get loops on Template.invoke over the cache: it takes the first cached item,
 * refilling from the store when the cache is empty, and returns the message once it is due.
 * Otherwise it waits on the cache for the remaining time and tries again. setBlocked and expired
 * change the store and the cache in one invocation. getMessageState and _setSequenceState classify
 * messages and sequences from the received and delivered number sets.
 */
package com.ixretia.wasp.wsrm.feb2005.msgstore.persistent;

import com.garnetor.debug.Category;
import com.ixretia.wasp.wsrm.feb2005.msgstore.MessageStore;
import com.ixretia.wasp.wsrm.feb2005.provider.Message;
import com.ixretia.wasp.wsrm.feb2005.provider.fault.LastMessageNumberExceededFault;

import java.util.Iterator;

import org.garnetor.util.LongSet;
import org.ixretia.wasp.transaction.CompletionException;
import org.ixretia.wasp.transaction.ResourceOperationException;
import org.ixretia.wasp.transaction.Template;
import org.ixretia.wasp.transaction.Worker;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequence;
import org.ixretia.wasp.wsrm.sequence.OneWaySequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;
import org.ixretia.wasp.wsrm.store.PersistentStoreException;
import org.ixretia.wasp.wsrm.store.SequenceMetaData;

public abstract class MessageStoreImpl implements MessageStore {
    private final static Category log = Category.getCategory(MessageStoreImpl.class.getName());

    /**
     * Package-private. Each subclass constructor must assign it before any method here runs.
     */
    Cache cache;

    public abstract boolean add(Message message, boolean create) throws ResourceOperationException, CompletionException, SequenceException, LastMessageNumberExceededFault;

    /**
     * Returns a due message, or null when Template.invoke gives neither a Message nor a Long, or
     * when the wait is interrupted.
     */
    public Message get() throws ResourceOperationException, CompletionException, SequenceException {
        try {
            while (true) {

                Object retval = Template.invoke(cache, null, new Worker() {
                    public Object work() throws PersistentStoreException {
                        Cache.Item msg_item = null;

                        // get first item
                        msg_item = cache.first();

                        // return cache item
                        if (msg_item == null) {
                            // only load from the store if it is necessary
                            Iterator items = _getStore().select(cache.getFillSize(), Message.class.getClassLoader());

                            // refill the cache
                            if (items.hasNext()) {
                                // The store is queried only when the cache is empty, for up to
                                // getFillSize items.
                                cache.fill(items);
                                msg_item = cache.first();
                            }
                        }

                        long time;
                        // The time is 0 when nothing was found, otherwise the milliseconds until
                        // the item's reschedule time. An exact 0 is turned into -1 so an item due
                        // right now is taken: with reschedule at 1000 and now 1000 the item is
                        // returned, while at now 900 the result is a 100 ms wait.
                        if (msg_item == null) {
                            time = 0;
                        } else {
                            time = msg_item.getTimeToReschedule();
                            time -= System.currentTimeMillis();
                            if (time == 0) {
                                time = -1;
                            }
                        }

                        // The item is set active in the store first. If the item holds no message,
                        // the message is loaded from the store, and the item is dropped from the
                        // cache.
                        if (time < 0) {
                            String sequenceID = msg_item.getSequenceId();
                            long msgNumber = msg_item.getMessageNumber();
                            _getStore().setActive(sequenceID, msgNumber);

                            Message msg = msg_item.getMessage();
                            if (msg == null) {
                                msg = (Message) _getStore().select(sequenceID, msgNumber, Message.class.getClassLoader());
                            }

                            cache.delete(msg_item);
                            return msg;
                        } else {
                            return new Long(time);
                        }
                    }
                }, null);

                if (retval instanceof Message) {
                    return (Message) retval;
                } else if (retval instanceof Long) {
                    long time = ((Long) retval).longValue();
                    // await is called while holding the cache lock, which is released in finally
                    // even if await throws.
                    cache.lock();
                    try {
                        cache.await(time);
                    } finally {
                        cache.unlock();
                    }
                } else {
                    return null;
                }
            }

        } catch (PersistentStoreException psex) {
            // Known types are rethrown, interruption ends the wait with null, and anything else is
            // wrapped in a SequenceException.
            throw psex;
        } catch (SequenceException sex) {
            throw sex;
        } catch (CompletionException cex) {
            throw cex;
        } catch (RuntimeException ex) {
            throw ex;
        } catch (InterruptedException ex) {
            // interrupted while waiting for a message
            return null;
        } catch (Exception ex) {
            // should not happen
            log.error("Should not happen");
            throw new SequenceException(ex);
        }
    }

    /**
     * Blocking removes the sequence's items from the cache so get stops returning them. The signal
     * runs in both cases so waiters re-check.
     */
    public void setBlocked(final IOneWaySequence sequence, final boolean block) throws SequenceException {
        try {
            Template.invoke(cache, null, new Worker() {
                public Object work() throws PersistentStoreException {
                    _getStore().setBlocked(sequence.getID(), block);
                    if (block) {
                        // delete sequence from cache if it is blocked
                        cache.remove(sequence.getID());
                    }

                    // if unblocked, notify
                    cache.signal();

                    return null;
                }
            }, null);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SequenceException(ex, sequence);
        }
    }

    /**
     * Items leave the cache before the store rows are deleted, within one invocation.
     */
    public void expired(final String sequenceID) throws SequenceException {
        try {
            Template.invoke(cache, null, new Worker() {
                public Object work() throws PersistentStoreException {
                    cache.delete(sequenceID);
                    _getStore().deleteAll(sequenceID);
                    return null;
                }
            }, null);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SequenceException(ex);
        }
    }

    /**
     * Delivered is checked first because a delivered number stays in the received set too.
     */
    public OneWaySequence.MessageState getMessageState(IOneWaySequence sequence, long messageNumber) throws ResourceOperationException, CompletionException, SequenceException {
        if (sequence == null) {
            return OneWaySequence.MessageState.NOT_PRESENT;
        }

        sequence.lock();
        try {
            SequenceMetaData meta = sequence.getMetaData();

            if (meta.getDelivered().contains(messageNumber)) {
                return OneWaySequence.MessageState.DELIVERED;
            }

            if (meta.getReceived().contains(messageNumber)) {
                return OneWaySequence.MessageState.NOT_DELIVERED;
            }

            return OneWaySequence.MessageState.NOT_PRESENT;
        } finally {
            sequence.unlock();
        }
    }

    /**
     * With length 3 and delivered {1,2,3}, the state becomes COMPLETED. With no length (-1),
     * received {1,2} and delivered {1,2}, it becomes DELIVERED. If neither holds, the state is
     * left unchanged.
     */
    protected static void _setSequenceState(IOneWaySequence sequence, SequenceMetaData meta) throws SequenceException {
        // setup status - if all messages within the sequence were received and delivered, then set state to DELIVERED
        LongSet received = meta.getReceived();
        LongSet delivered = meta.getDelivered();

        long end = sequence.getLength();
        if ((end >= 1) && (delivered.contains(1, end))) {
            // all delivered
            sequence.setState(OneWaySequence.State.COMPLETED);
        } else {
            if (received.equals(delivered)) {
                sequence.setState(OneWaySequence.State.DELIVERED);
            }
        }
    }

    abstract boolean _isOutput();

    abstract org.ixretia.wasp.wsrm.store.MessageStore _getStore();

}
