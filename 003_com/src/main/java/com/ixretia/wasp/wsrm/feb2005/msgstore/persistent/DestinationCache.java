package com.ixretia.wasp.wsrm.feb2005.msgstore.persistent;

/**
 * Extended interface of scheduling message cache. Can manage temporary elements
 * which are not stored on HDD until are they marked as ready for delivery.
 */
public interface DestinationCache extends Cache {
    /**
     * Puts unmarked element to personal list of unmarked items.
     * 
     * @param item
     */
    void putUnmarked(Cache.Item item);

    /**
     * Returns unmarked message from unmarked list.
     * 
     * @param createKey
     * @return
     */
    Cache.Item removeUnmarked(String createKey);
}
