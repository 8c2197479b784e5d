package com.ixretia.wasp.wsrm.feb2005.msgstore.persistent;

import com.ixretia.wasp.wsrm.feb2005.provider.Message;

import java.io.Externalizable;
import java.util.Iterator;

import org.garnetor.util.LongSet;
import org.ixretia.wasp.transaction.LockableResource;
import org.ixretia.wasp.wsrm.store.MessageStore;
import org.ixretia.wasp.wsrm.store.PersistentStoreException;
import org.ixretia.wasp.wsrm.store.SourceMessageStore;

/**
 * Interface of message cache. In transactional cluster environment should be
 * each node sole owner of his cache, i.e. should be bind to single transaction.
 */
public interface Cache extends LockableResource {

    /**
     * Gets maximum size of cache. Zero means cache has no limit. In
     * production environment, because we must store messages to database,
     * there shouldn't be non zero.
     * 
     * @return maximal size of cache.
     */
    int getSize();

    /**
     * Gets grace number of elements in cache which trigger automatic refill.
     * If cache size falls under that mark then should be filled up to its
     * capacity.
     * 
     * @return refill grace
     */
    int getRefillSize();

    /**
     * Return how much messages should be fetched during refill. Too few may
     * cause underperformance, too much may cause out of memory.
     * 
     * @return
     */
    int getFillSize();

    /**
     * Indicates if cache should use memory-sensitive items. If true, the
     * memory used by the cache could be shrinked on demand under major memory
     * pressure.
     * 
     * @return true if cache use memory-sensitive items
     */
    boolean isLossy();

    /**
     * Gets first element in cache. Typically this will be retransmittable and
     * stable message.
     * 
     * @return first element.
     */
    Item first();

    /**
     * Fills up cache from given input. 'populator' is typically an iterator
     * over selected messages from message store.
     * 
     * @param records iterator containing new messages for cache.
     */
    void fill(Iterator records);

    /**
     * Removes all messages in cache for destination sequence.
     * 
     * @param sequenceId destination sequence id.
     */
    void delete(String sequenceId);

    /**
     * Removes all matching messages in cache for destination sequence.
     * 
     * @param sequenceId destination sequence id.
     * @param messageNumbers interval of message numbers to remove.
     */
    void delete(String sequenceId, LongSet messageNumbers);

    /**
     * Removes specific message from the cache.
     * 
     * @param item the message item to remove.
     */
    void delete(Item item);

    /**
     * Refills whole cache from message store.
     * 
     * @param store message store to get messages from.
     */
    void refill(MessageStore store) throws PersistentStoreException;

    /**
     * Adds item to cache.
     * 
     * @param item item to add to cache.
     */
    void add(Item item);

    /**
     * Adds message to cache. Semantic of this calls is same as
     * {@link #add(Item)}.
     * 
     * @param message to cache
     * @param timeToReschedule system time of rescheduling
     */
    void add(Message message, long timeToReschedule);

    /**
     * Returns meta data from table of interest. If data wasn't present in
     * cache, the method automatically fetchs it from persistent message store.
     * 
     * @param sequenceId
     * @param intervals
     * @return
     */
    Iterator getMetaData(String sequenceId, LongSet intervals, SourceMessageStore store);

    /**
     * Removes all messages for given sequence in the cache. Shouldn't be
     * called within multi resource transaction as it leads to inconsistencies.
     * 
     * @param sequenceId
     */
    void remove(String sequenceId);

    /**
     * Clears cache.
     */
    void clear();

    /**
     * @return true if cache is empty.
     */
    boolean isEmpty();

    /**
     * Cache can block only one concurrent user.
     */
    void lock();

    /**
     * @throws IllegalMonitorStateException
     */
    void unlock() throws IllegalMonitorStateException;

    /**
     * Releases cache lock and wait for condition.
     * 
     * @throws IllegalMonitorStateException
     * @throws InterruptedException
     */
    void await() throws IllegalMonitorStateException, InterruptedException;

    /**
     * Releases cache lock and wait for condition for specific timeout.
     * 
     * @throws IllegalMonitorStateException
     * @throws InterruptedException
     */
    void await(long timeout) throws IllegalMonitorStateException, InterruptedException;

    /**
     * Signals waiting threads.
     * 
     * @throws IllegalMonitorStateException
     */
    void signal() throws IllegalMonitorStateException;

    /**
     * Signals all waiting threads.
     * 
     * @throws IllegalMonitorStateException
     */
    void signalAll() throws IllegalMonitorStateException;

    /**
     * Wraps specified element to cache item based on actual implementation.
     * Returned item is typically wrapper over message.
     * 
     * @param message message to wrap
     * @return wrapper
     */
    Item newItem(Message message, long timeToReschedule);

    /**
     * Interface for item in destination cache. It holds key info for priority
     * scheduling.
     */
    interface Item extends Comparable {
        /**
         * Gets message number of stored message.
         * 
         * @return message number.
         */
        long getMessageNumber();

        /**
         * Gets meta data information about stored message.
         * 
         * @return Externalizable meta data.
         */
        Externalizable getMetaData();

        /**
         * Gets destinaction sequence id of stored message.
         * 
         * @return destination sequence id.
         */
        String getSequenceId();

        /**
         * Gets item age or time to reschedule, based on implementation.
         * 
         * @return age of item.
         */
        long getTimeToReschedule();

        /**
         * Gets message.
         * 
         * @return message.
         */
        Message getMessage();

        /**
         * Creates item key based on sequenceId and messageNumber.
         * 
         * @return key.
         */
        String createKey();

        /**
         * XXX: hack - cache's package visible method
         * 
         * @return
         */
        CacheImpl.ItemImpl getDelegate();
    }

}
