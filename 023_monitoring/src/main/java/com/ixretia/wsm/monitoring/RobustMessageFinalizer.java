package com.ixretia.wsm.monitoring;

/**
 * Implemented by messages that need internal cleanup when their robust wrapper is closed.
 */
public interface RobustMessageFinalizer {

    /**
     * Called by a robust wrapper's first close, before the wrapped message closes.
     */
    void closeInternal();
}
