/*
 * Destination store settings, which add an unmarked size to the shared store settings.
 */
package com.ixretia.wasp.wsrm.feb2005.msgstore.persistent.conf;

public interface DestinationStoreConfig extends StoreConfig {

    int getUnmarkedSize();
}
