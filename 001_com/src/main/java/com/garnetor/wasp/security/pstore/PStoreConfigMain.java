package com.garnetor.wasp.security.pstore;

import com.garnetor.wasp.config.PStoreConfig;

/**
 * View of the "main" configuration section that holds the protected store section.
 */
public interface PStoreConfigMain {
    PStoreConfig newPStore();

    void setPStore(PStoreConfig pstore);
}
