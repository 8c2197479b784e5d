/*
 * Source-side cache that adds lookup of one item by sequence id and message number over the
 * inherited messages map, logging each lookup.
 */
package com.ixretia.wasp.wsrm.feb2005.msgstore.persistent;

import com.garnetor.debug.Category;
import com.ixretia.wasp.wsrm.feb2005.msgstore.persistent.conf.CacheConfig;

public class SourceCacheImpl extends CacheImpl implements SourceCache {
    private final static Category log = Category.getCategory(SourceCacheImpl.class.getName());

    SourceCacheImpl(CacheConfig config) {
        super("source", config);
    }

    /**
     * The key comes from the same ItemImpl.createKey used when items are stored.
     */
    public Item get(String sequenceId, long messageNumber) {
        Item item = (Item) messages.get(ItemImpl.createKey(sequenceId, messageNumber));
        log.debug("For [" + sequenceId + " - " + messageNumber + "] found: " + item);
        return item;
    }
}
