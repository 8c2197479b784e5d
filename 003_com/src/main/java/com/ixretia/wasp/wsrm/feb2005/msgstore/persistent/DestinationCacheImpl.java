/*
 * Adds a bounded side map of unmarked items, keyed by createKey, to the time-ordered cache named
 * "dest". Items wait there until they are taken by key, and clear, which rollback also calls,
 * empties them along with the cache.
 */
package com.ixretia.wasp.wsrm.feb2005.msgstore.persistent;

import com.garnetor.debug.Category;
import com.ixretia.wasp.wsrm.feb2005.msgstore.persistent.conf.CacheConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of destination cache.
 */
public class DestinationCacheImpl extends CacheImpl implements DestinationCache {

    private final static Category log = Category.getCategory(DestinationCacheImpl.class.getName());

    private final Map unmarked = new HashMap();

    /**
     * Limit on unmarked entries; zero or below means no limit.
     */
    int unmarkedSize = 32;

    public DestinationCacheImpl(CacheConfig config) {
        super("dest", config);
    }

    public final void putUnmarked(Item item) {
        // Once the limit is reached, further puts are ignored, including ones whose key is already
        // present.
        if (unmarkedSize <= 0 || unmarked.size() < unmarkedSize) {
            unmarked.put(item.createKey(), item);
        }
    }

    public final Item removeUnmarked(String createKey) {
        return (Item) unmarked.remove(createKey);
    }

    public final void clear() {
        super.clear();
        this.unmarked.clear();
    }

}
