package com.ixretia.wasp.wsrm.feb2005.msgstore.persistent;

/**
 * Source-side cache that can look up one item by sequence and number.
 */
public interface SourceCache extends Cache {

    /**
     * Get an item from the cache by a sequence id and message number.
     */
    Item get(String sequenceId, long messageNumber);
}
