/*
 * Cache settings: capacity, algorithm name such as time_priority, fill and refill values, and
 * whether the cache is lossy.
 */
package com.ixretia.wasp.wsrm.feb2005.msgstore.persistent.conf;

public interface CacheConfig {

    public static final String TIME_PRIORITY_ALG = "time_priority";

    int getSize();

    String getCacheAlgorithmType();

    int getFill();

    int getRefill();

    boolean isLossy();
}
