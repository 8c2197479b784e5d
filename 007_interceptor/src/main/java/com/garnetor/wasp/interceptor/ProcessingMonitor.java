package com.garnetor.wasp.interceptor;

import org.garnetor.transport.Connection;

/**
 * Told by the locking interceptor chain when a connection enters processing; found in the context
 * data under "com.garnetor.wasp.interceptor.LockingTransportInterceptorChainImpl.PROCESSING_MONITOR_KEY".
 * May wrap the connection's messages, or refuse the call with a runtime exception.
 */
public interface ProcessingMonitor {

    void onEnterProcessing(Connection connection);
}
