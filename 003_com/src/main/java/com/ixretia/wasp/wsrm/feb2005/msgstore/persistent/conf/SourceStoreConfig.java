/*
 * Source store settings that add nothing to the shared ones; the source store constructor reads
 * their cache part.
 */
package com.ixretia.wasp.wsrm.feb2005.msgstore.persistent.conf;

public interface SourceStoreConfig extends StoreConfig {
}
