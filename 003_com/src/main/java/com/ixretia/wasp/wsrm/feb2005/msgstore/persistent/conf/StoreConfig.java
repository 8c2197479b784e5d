/*
 * Settings shared by both stores: the cache settings and a store type name, with faked and
 * persistent as named values.
 */
package com.ixretia.wasp.wsrm.feb2005.msgstore.persistent.conf;

public interface StoreConfig {

    public static final String FAKED_STORE = "faked";
    public static final String PERSISTENT_STORE = "persistent";

    CacheConfig getCache();

    String getPersistentStoreType();
}
