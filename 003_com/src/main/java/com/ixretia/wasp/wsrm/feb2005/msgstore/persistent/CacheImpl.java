/*
 * Keeps an in-memory set of message items ordered by reschedule time, guarded by one reentrant
 * lock. Three structures are updated together: a sorted set for ordering, a map from
 * "sequence:number" key to item, and a per-sequence set of cached message numbers. The number sets
 * let range deletes and metadata lookups build keys directly instead of scanning the sorted set. A
 * positive size bounds the cache by evicting the latest item, and the lossy setting decides
 * whether items hold their message softly or strongly.
 */
package com.ixretia.wasp.wsrm.feb2005.msgstore.persistent;

import com.garnetor.debug.Category;
import com.ixretia.util.Condition;
import com.ixretia.util.ReentrantLock;
import com.ixretia.util.ReentrantThreadLockImpl;
import com.ixretia.wasp.wsrm.feb2005.msgstore.persistent.conf.CacheConfig;
import com.ixretia.wasp.wsrm.feb2005.provider.Message;

import java.io.Externalizable;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.garnetor.util.LongSet;
import org.garnetor.util.RuntimeWrappedException;
import org.ixretia.wasp.wsrm.store.MessageStore;
import org.ixretia.wasp.wsrm.store.PersistentStoreException;
import org.ixretia.wasp.wsrm.store.SourceMessageStore;

/**
 * Simple implementation of cache.
 */
class CacheImpl implements Cache {

    private final static Category log = Category.getCategory(CacheImpl.class.getName());

    /**
     * Maximum number of items; add only enforces it when the value is positive, so zero or below
     * leaves the cache unbounded.
     */
    private int size = 1;

    /**
     * Number of records requested from the store by refill.
     */
    private int refillSize = 1;

    private int fillSize = 1;
    
    /**
     * Chooses SoftItem (true) or StrongItem (false) in newItem.
     */
    private boolean isLossy = true;

    protected final String name;

    /* priority based on time to reschedule. */
    private SortedSet priority = new TreeSet();

    /* map from creatKey() to Item */
    protected Map messages = new HashMap();

    /* map from sequenceId to message numbers (LongSet) */
    private Map cached = new HashMap();

    /**
     * Must be reentrant: add(Message) calls add(Item), which may call delete(Item), and fill calls
     * add, each taking the lock again on the same thread.
     */
    private final ReentrantLock lock;

    private final Condition condition;

    /**
     * A null config keeps the defaults: size, refill and fill of one, and lossy items.
     */
    CacheImpl(String name, CacheConfig config) {
        if (config != null) {
            size = config.getSize();
            refillSize = config.getRefill();
            fillSize = config.getFill();
            isLossy = config.isLossy();
        }
        this.name = name;
        this.lock = new ReentrantThreadLockImpl(name + " message cache");
        this.condition = lock.newCondition();
    }

    public int getSize() {
        return size;
    }

    public int getRefillSize() {
        return refillSize;
    }

    public int getFillSize() {
        return fillSize;
    }

    public boolean isLossy() {
        return isLossy;
    }

    /**
     * Returns the item with the smallest reschedule time (ties broken by key), or null when the
     * cache is empty; the item is not removed.
     */
    public final Item first() {
        lock();
        try {
            if (priority.isEmpty()) {
                return null;
            }
            Item item = (Item) priority.first();
            return item;
        } finally {
            unlock();
        }
    }

    /**
     * Each record goes through add(Message, long), so the size bound and eviction apply per
     * record; records later than the current last item are dropped while the bound is positive.
     */
    public final void fill(Iterator iterator) {
        lock();
        try {
            while (iterator.hasNext()) {
                MessageStore.MessageRecord record = (MessageStore.MessageRecord) iterator.next();
                add((Message) record.getMessage(), record.getTime());
            }
        } finally {
            unlock();
        }
    }

    /**
     * Takes the sequence's number set out first, so _delete can rebuild every key to drop; an
     * unknown sequence does nothing.
     */
    public final void delete(String sequenceId) {
        lock();
        try {
            LongSet intervals = (LongSet) cached.remove(sequenceId);
            _delete(sequenceId, intervals);
        } finally {
            unlock();
        }
    }

    /**
     * Intersecting with the cached numbers restricts the loop to keys that exist, and the number
     * set is then reduced and dropped once it is empty, so the three structures stay in step.
     */
    public final void delete(String sequenceId, LongSet intervals) {
        lock();
        try {
            LongSet cache = (LongSet) cached.get(sequenceId);
            if (cache != null) {
                intervals = LongSet.intersection(intervals, cache);
                _delete(sequenceId, intervals);
                cache.difference(intervals);
                if (cache.isEmpty()) {
                    cached.remove(sequenceId);
                }
            }
        } finally {
            unlock();
        }
    }

    /**
     * Removes the item from all three structures; the sequence entry goes away when its last
     * number is removed.
     */
    public final void delete(Item item) {
        lock();
        try {
            String sequenceId = item.getSequenceId();
            long messageNumber = item.getMessageNumber();
            priority.remove(item);
            messages.remove(item.createKey());
            LongSet cache = (LongSet) cached.get(sequenceId);
            if (cache != null) {
                cache.remove(messageNumber);
                if (cache.isEmpty()) {
                    cached.remove(sequenceId);
                }
            }
        } finally {
            unlock();
        }
    }

    /**
     * Caller must hold the lock. Visits every number in each inclusive interval, so an interval
     * 3..5 removes keys "s:3", "s:4" and "s:5".
     */
    private final void _delete(String sequenceId, LongSet intervals) {
        if (intervals != null) {
            Iterator iterator = intervals.getPoints();
            while (iterator.hasNext()) {
                LongSet.LongPoint interval = (LongSet.LongPoint) iterator.next();
                long high = interval.getUpper();
                for (long i = interval.getLower(); i <= high; i++) {
                    Item item = (Item) messages.remove(ItemImpl.createKey(sequenceId, i));
                    priority.remove(item);
                }
            }
        }
    }

    /**
     * Only loads when the cache is empty, pulling up to refillSize records. It uses _add directly,
     * so the size bound and eviction in add are not applied here.
     */
    public final void refill(MessageStore store) throws PersistentStoreException {
        lock();
        try {
            if (isEmpty()) {
                Iterator iterator = store.select(refillSize, Message.class.getClassLoader());
                while (iterator.hasNext()) {
                    MessageStore.MessageRecord record = (MessageStore.MessageRecord) iterator.next();
                    _add(newItem((Message) record.getMessage(), record.getTime()));
                }
            }
        } finally {
            unlock();
        }
    }

    /**
     * The sorted set decides duplicates by compareTo, so an item is skipped only when both its
     * reschedule time and key match one already present.
     */
    private void _add(Item item) {
        if (!priority.add(item)) {
            // already in cache, skip
            return;
        }
        String sequenceId = item.getSequenceId();
        long messageNumber = item.getMessageNumber();
        messages.put(ItemImpl.createKey(sequenceId, messageNumber), item);
        LongSet cache = (LongSet) cached.get(sequenceId);
        if (cache == null) {
            cache = new LongSet();
            cached.put(sequenceId, cache);
        }
        cache.add(messageNumber);
    }

    /**
     * With a positive size, an item later than the current last one is rejected; otherwise it is
     * inserted and, if that pushes the count past size, the previous last item is evicted.
     * Example: size 2 holding times 5 and 8: adding 9 is dropped, adding 7 gives three items and
     * evicts 8.
     */
    public final void add(Item item) {
        lock();
        try {
            Item last = null;
            if (size > 0 && !priority.isEmpty()) {
                last = (Item) priority.last();
                if (item.getTimeToReschedule() > last.getTimeToReschedule()) {
                    // behind last item on cache and cache is full.
                    return;
                }
            }
            _add(item);
            // At most one item is evicted per call, and only when the cache was non-empty before
            // the insert.
            if (size > 0 && last != null && priority.size() > size) {
                delete(last);
            }
        } finally {
            unlock();
        }
    }

    public final void add(Message message, long timeToReschedule) {
        lock();
        try {
            Item item = newItem(message, timeToReschedule);
            add(item);
        } finally {
            unlock();
        }
    }

    /**
     * Splits the requested numbers into those not cached, fetched from the store, and those
     * cached, read from the items. Example: request 1..5 with 2..3 cached queries the store for 1,
     * 4 and 5. Store results are not added to the cache.
     */
    public final Iterator getMetaData(String sequenceId, LongSet intervals, SourceMessageStore store) {
        lock();
        try {
            LongSet cache = (LongSet) cached.get(sequenceId);
            if (cache == null) {
                cache = new LongSet();
            }
            LongSet uncached = new LongSet(intervals);
            uncached.difference(cache);
            Set meta = new HashSet();
            if (!uncached.isEmpty()) {
                try {
                    Iterator iterator = store.selectMetadata(sequenceId, uncached, Message.class.getClassLoader());
                    while (iterator.hasNext()) {
                        Externalizable md = (Externalizable) iterator.next();
                        meta.add(md);
                    }
                } catch (PersistentStoreException e) {
                    log.error("Perstistent store exception thrown: " + e.getMessage(), e);
                    // Store failures are logged and rethrown unchecked, since this method declares
                    // no checked exceptions.
                    throw new RuntimeWrappedException(e);
                }
            }
            LongSet hits = LongSet.intersection(cache, intervals);
            Iterator iterator = hits.getPoints();
            while (iterator.hasNext()) {
                LongSet.LongPoint interval = (LongSet.LongPoint) iterator.next();
                long high = interval.getUpper();
                for (long i = interval.getLower(); i <= high; i++) {
                    Item item = (Item) messages.get(ItemImpl.createKey(sequenceId, i));
                    meta.add(item.getMetaData());
                }
            }
            // Results are gathered in a HashSet, so the order is not by message number and equal
            // metadata objects appear once.
            return meta.iterator();
        } finally {
            unlock();
        }
    }

    /**
     * Same effect as delete(String): drops the sequence's number set and every item keyed under
     * it.
     */
    public final void remove(String sequenceId) {
        lock();
        try {
            LongSet messageNumbers = (LongSet) cached.remove(sequenceId);
            if (messageNumbers == null) {
                return;
            }
            Iterator intervals = messageNumbers.getPoints();
            while (intervals.hasNext()) {
                LongSet.LongPoint interval = (LongSet.LongPoint) intervals.next();
                long upper = interval.getUpper();
                long lower = interval.getLower();
                for (long i = lower; i <= upper; i++) {
                    Item item = (Item) messages.remove(ItemImpl.createKey(sequenceId, i));
                    priority.remove(item);
                }
            }
        } finally {
            unlock();
        }
    }

    public void clear() {
        lock();
        try {
            priority.clear();
            messages.clear();
            cached.clear();
        } finally {
            unlock();
        }
    }

    /**
     * Reads the sorted set without taking the lock; refill calls it while already holding the
     * lock.
     */
    public final boolean isEmpty() {
        return priority.isEmpty();
    }

    public final void lock() {
        lock.lock();
    }

    public final void unlock() throws IllegalMonitorStateException {
        lock.unlock();
    }

    /**
     * Waits on the single condition created from the cache lock in the constructor.
     */
    public final void await() throws IllegalMonitorStateException, InterruptedException {
        condition.await();
    }

    public final void await(long timeout) throws IllegalMonitorStateException, InterruptedException {
        condition.await(timeout);
    }

    public final void signal() throws IllegalMonitorStateException {
        condition.signal();
    }

    public final void signalAll() throws IllegalMonitorStateException {
        condition.signalAll();
    }

    public Item newItem(Message message, long timeToReschedule) {
        if (isLossy) {
            return new SoftItem(message, timeToReschedule);
        } else {
            return new StrongItem(message, timeToReschedule);
        }
    }

    public void begin() {
        // nothing to do.

    }

    public void commit() {
        // nothing to do.

    }

    /**
     * A rolled-back transaction empties the cache entirely, so later reads must go back to the
     * store; begin and commit change nothing.
     */
    public void rollback() {
        clear();
    }

    /**
     * Keeps a strong reference to the message, so getMessage always returns the message it was
     * built with.
     */
    public static class StrongItem implements Cache.Item {

        private ItemImpl delegate;

        private Message message;

        public final ItemImpl getDelegate() {
            return delegate;
        }

        public StrongItem(Message message, long timeToReschedule) {
            this.message = message;
            this.delegate = new ItemImpl(message, timeToReschedule);
        }

        public final long getMessageNumber() {
            return delegate.getMessageNumber();
        }

        public final Externalizable getMetaData() {
            return delegate.getMetaData();
        }

        public final String getSequenceId() {
            return delegate.getSequenceId();
        }

        public final long getTimeToReschedule() {
            return delegate.getTimeToReschedule();
        }

        public final Message getMessage() {
            return message;
        }

        public String createKey() {
            return delegate.createKey();
        }

        public final int compareTo(Object another) {
            // Ordering and equality are delegated to ItemImpl, so soft and strong items with the
            // same data compare as equal.
            return delegate.compareTo(((Cache.Item) another).getDelegate());
        }

        public final int hashCode() {
            return delegate.hashCode();
        }

        public final boolean equals(Object another) {
            return delegate.equals(((Cache.Item) another).getDelegate());
        }

        public final String toString() {
            return delegate.toString();
        }

    }

    /**
     * Holds the message only through the soft reference, while the delegate keeps sequence id,
     * number, metadata and time, so ordering and key lookups still work after the message has been
     * reclaimed.
     */
    public static class SoftItem extends SoftReference implements Cache.Item {

        private ItemImpl delegate;

        public final ItemImpl getDelegate() {
            return delegate;
        }

        public SoftItem(Message message, long timeToReschedule) {
            super(message);
            this.delegate = new ItemImpl(message, timeToReschedule);
        }

        public final long getMessageNumber() {
            return delegate.getMessageNumber();
        }

        public final Externalizable getMetaData() {
            return delegate.getMetaData();
        }

        public final String getSequenceId() {
            return delegate.getSequenceId();
        }

        public final long getTimeToReschedule() {
            return delegate.getTimeToReschedule();
        }

        /**
         * Returns null once the garbage collector has cleared the soft reference under memory
         * pressure.
         */
        public final Message getMessage() {
            return (Message) get();
        }

        public String createKey() {
            return delegate.createKey();
        }

        public final int compareTo(Object another) {
            return delegate.compareTo(((Cache.Item) another).getDelegate());
        }

        public final int hashCode() {
            return delegate.hashCode();
        }

        public final boolean equals(Object another) {
            return delegate.equals(((Cache.Item) another).getDelegate());
        }

        public final String toString() {
            return delegate.toString();
        }

    }

    /**
     * Stores the values needed for keys, ordering and metadata lookups, taken from the message
     * when the item is created.
     */
    static class ItemImpl implements Comparable {

        private String sequenceId;

        private long messageNumber;

        private long timeToReschedule;

        private Externalizable metaData;

        private int hashCode;

        /**
         * The parts are joined with a ':' separator. Sequence "a" with number 12 gives "a:12" and
         * sequence "a1" with number 2 gives "a1:2".
         */
        final static String createKey(String sequenceId, long messageNumber) {
            return new StringBuffer().append(sequenceId).append(':').append(messageNumber).toString();
        }

        public String createKey() {
            return createKey(sequenceId, messageNumber);
        }

        public ItemImpl(Message message, long timeToReschedule) {
            this.sequenceId = message.getSequenceId();
            this.messageNumber = message.getMessageNumber();
            this.metaData = message.getMetadata();
            this.timeToReschedule = timeToReschedule;
            // The hash of the key is computed once and reused by hashCode and as a quick first
            // check in equals.
            this.hashCode = createKey(sequenceId, messageNumber).hashCode();
        }

        /**
         * Equality uses only sequence id and number, not reschedule time, while compareTo orders
         * by time first, so two items with the same key but different times are equal yet compare
         * as different.
         */
        public final boolean equals(Object another) {
            if (this == another) {
                return true;
            }
            if (!(another instanceof ItemImpl)) {
                return false;
            }
            ItemImpl anotherItem = (ItemImpl) another;
            if (this.hashCode != anotherItem.hashCode) {
                return false;
            }
            if (messageNumber != anotherItem.messageNumber) {
                return false;
            }
            if (!sequenceId.equals(anotherItem.sequenceId)) {
                return false;
            }
            return true;
        }

        public final int hashCode() {
            return hashCode;
        }

        public final int compareTo(Object another) {
            ItemImpl a = (ItemImpl) another;
            long diff = timeToReschedule - a.timeToReschedule;
            if (diff == 0) {
                // Ties are broken by string order of the key, not by number. For the same sequence
                // "s", "s:10" sorts before "s:9".
                return createKey().compareTo(a.createKey());
            } else {
                // The sign of the long difference is returned instead of casting it to int, which
                // could lose the high bits.
                if (diff < 0) {
                    return -1;
                } else {
                    return 1;
                }
            }
        }

        public final long getMessageNumber() {
            return messageNumber;
        }

        public final Externalizable getMetaData() {
            return metaData;
        }

        public final String getSequenceId() {
            return sequenceId;
        }

        public final long getTimeToReschedule() {
            return timeToReschedule;
        }

        /**
         * The text uses " - " as separator, unlike the ':' in the key, so it cannot be used to
         * look items up.
         */
        public final String toString() {
            return new StringBuffer().append(sequenceId).append(" - ").append(messageNumber).toString();
        }

    }

}
