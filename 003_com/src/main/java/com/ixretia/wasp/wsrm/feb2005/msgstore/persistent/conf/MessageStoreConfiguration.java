/*
 * Top-level configuration that pairs the source store settings with the destination store
 * settings.
 */
package com.ixretia.wasp.wsrm.feb2005.msgstore.persistent.conf;

public interface MessageStoreConfiguration {

    public SourceStoreConfig getSource();
    public DestinationStoreConfig getDestination();
}
