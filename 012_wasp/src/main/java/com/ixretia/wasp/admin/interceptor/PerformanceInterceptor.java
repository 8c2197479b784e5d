/*
 * Measures, for each request path, the time from intercept until the response output message is
 * closed, and records it in a shared path-keyed map of ServiceEndpointPerformanceLog. load and
 * destroy count instances, and the map is emptied when the count drops to zero. The static methods
 * let other code create, replace, read or drop a path's record under the map's lock.
 */
package com.ixretia.wasp.admin.interceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.garnetor.config.Configurable;
import org.garnetor.transport.Connection;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.OutputMessageWrapper;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.TransportInterceptor;
import org.ixretia.wasp.admin.ServiceEndpointPerformanceLog;

/**
 * This transport interceptor implements a runtime statistics for performance.
 *
 */
public class PerformanceInterceptor implements TransportInterceptor {

    private static final Map path2record = new HashMap();
    /**
     * Counts instances loaded and not yet destroyed; it is changed only while holding
     * path2record's lock.
     */
    private static int instanceCount = 0;
    
    public void load(Configurable config) {
        synchronized(path2record) {
            instanceCount++;
        }
    }
    
    public void destroy() {
        synchronized(path2record) {
            instanceCount--;
            if (instanceCount == 0) path2record.clear();
        }
    }

    public void intercept(Connection connection, InterceptorChain chain, int position) {
        String path = connection.getURI().getPath();
        //mark start time
        final long alarm = System.currentTimeMillis();

        if (connection.getOutputMessage() != null) {
            connection.setOutputMessage(
                new PerformanceOutputMessage(connection.getOutputMessage(), alarm, path)
            );
        }
        
    }
    
    private static class PerformanceOutputMessage extends OutputMessageWrapper {
        private long alarm;
        private String path;
        private boolean closed;
        
        public PerformanceOutputMessage(final OutputMessage message, final long alarm, final String path) {
            super(message);
            this.alarm = alarm;
            this.path = path;
            this.closed = false;
        }
        
        public void close() throws IOException {
            // The closed flag keeps a repeated close from recording a second time.
            if (!closed) {
                closed = true;
                super.close();
                //mark stop time, and check if record does exist
                ServiceEndpointPerformanceLog record;
                synchronized(path2record) {
                    // The record is created on first use while the lock is held, but update runs
                    // after the lock is released.
                    record = (ServiceEndpointPerformanceLog) path2record.get(path);
                    if (record == null) {
                        record = new ServiceEndpointPerformanceLog();
                        path2record.put(path, record);
                    }
                }
                //count difference
                final long dif = System.currentTimeMillis() - alarm;

                //and store record
                record.update(dif);
            }
        }
    }

    /**
     * Same as addRecord: replaces the path's record with an empty one.
     */
    public static void resetRecord(String endpointPath) {
        addRecord(endpointPath);
    }

    public static void addRecord(String endpointPath) {
        synchronized(path2record) {
            path2record.put(endpointPath, new ServiceEndpointPerformanceLog());
        }
    }

    public static ServiceEndpointPerformanceLog getRecord(String endpointPath) {
        synchronized(path2record) {
            return (ServiceEndpointPerformanceLog) path2record.get(endpointPath);
        }
    }

    public static void removeRecord(String endpointPath) {
        synchronized(path2record) {
            path2record.remove(endpointPath);
        }
    }
}
