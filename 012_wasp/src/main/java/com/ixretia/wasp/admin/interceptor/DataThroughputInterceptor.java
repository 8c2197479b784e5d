/*
 * Measures the bytes read from and written to each transport connection and adds them to per-path
 * statistics kept in the shared recordMap. intercept wraps the connection's input and output
 * messages in counting wrappers, gives each its own new ServiceEndpointThroughputLog, and puts two
 * marker keys in the current call context. The wrappers add to their log on every read or write.
 * On close, if their marker is still present, they remove it and merge the per-request counts into
 * the map's record for the request path while holding the map's lock. The static methods let other
 * code create, replace, fetch or drop a path's record.
 */
package com.ixretia.wasp.admin.interceptor;

import java.io.IOException;
import java.util.Hashtable;

import org.garnetor.config.Configurable;
import org.garnetor.transport.Connection;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.InputMessageWrapper;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.OutputMessageWrapper;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.TransportInterceptor;
import org.ixretia.wasp.admin.ServiceEndpointThroughputLog;
import org.ixretia.wasp.webservice.Current;

/**
 * This transport interceptor implements runtime statistics for data throughput - it counts number of bytes
 * received and sent, during processing of a single request
 *
 */
public class DataThroughputInterceptor implements TransportInterceptor {

    /**
     * Maps a request path string to the ServiceEndpointThroughputLog that holds the totals for
     * that path; both close methods lock on this map while they look up, create and update
     * entries.
     */
    public static Hashtable recordMap = new Hashtable(); // path2record

    /**
     * Load this transport interceptor with given configuration
     *
     * @param config the configuration
     */
    public void load(Configurable config) {
    }

    /**
     * Called to notify the transport interceptor that it is to be destroyed
     */
    public void destroy() {
    }

    /**
     * Intercepts a transport connection and wraps its input and output messages so that the transferred
     * bytes are counted.
     *
     * @param connection transport connection
     * @param chain      chain of interceptors
     * @param position   position of interceptor in the interceptor chain
     */
    public void intercept(Connection connection, InterceptorChain chain, int position) {
        // The path is captured here and passed to both wrappers, which use it as the key when
        // merging into recordMap.
        String path = connection.getURI().getPath();
        /*
        * mark the current call for statistics
        */
        Current.getCallContext().getContextData().put("DATATHROUGHPUT_INPUT", "true");
        Current.getCallContext().getContextData().put("DATATHROUGHPUT_OUTPUT", "true");

        // A direction is wrapped only if the connection has a message for it; input and output get
        // separate log objects, so their per-request counters stay apart until close.
        if (connection.getInputMessage() != null) {
            connection.setInputMessage(new DataThroughputInputMessage(this, connection.getInputMessage(),
                    new ServiceEndpointThroughputLog(), path));
        }
        if (connection.getOutputMessage() != null) {
            connection.setOutputMessage(new DataThroughputOutputMessage(this, connection.getOutputMessage(),
                    new ServiceEndpointThroughputLog(), path));
        }

    }

    /**
     * Adds the bytes delivered by the wrapped input message to lastRequestInBytes of its own
     * per-request log.
     */
    static class DataThroughputInputMessage extends InputMessageWrapper {

        private ServiceEndpointThroughputLog record = null;
        private String path = null;
        private final DataThroughputInterceptor interceptor;

        public DataThroughputInputMessage(final DataThroughputInterceptor interceptor, final InputMessage message, final ServiceEndpointThroughputLog record,
                                          final String path) {
            super(message);
            this.interceptor = interceptor;
            this.record = record;
            // The request timestamp is taken when the wrapper is built, during intercept, and is
            // later copied into the path's master record.
            this.record.lastRequestTimestamp = System.currentTimeMillis();
            this.path = path;
        }

        public int read(final byte[] b) throws IOException {
            int n = super.read(b);
            if (n != -1) {
                record.lastRequestInBytes += n;
            }
            return n;
        }

        public int read(final byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            if (n != -1) {
                record.lastRequestInBytes += n;
            }
            return n;
        }

        /**
         * The single-byte read returns the byte value rather than a count, so one is added for
         * each read that is not end of stream.
         */
        public int read() throws IOException {
            int n = super.read();
            if (n != -1) {
                record.lastRequestInBytes += 1;
            }
            return n;
        }

        public void close() throws IOException {
            super.close();
            // The merge runs only while the input marker set by intercept is still present;
            // removing it first means a second close skips the merge.
            if (Current.getCallContext().getContextData().containsKey("DATATHROUGHPUT_INPUT")) {
                Current.getCallContext().getContextData().remove("DATATHROUGHPUT_INPUT");
                /*
                * synchronize the global map of statistics and add the new info
                */
                synchronized (recordMap) {
                    ServiceEndpointThroughputLog masterRecord = null;
                    // When the path has no record yet, this request's own log becomes the master
                    // record; hits and totalInBytes are zeroed first because the updates below add
                    // this request to them.
                    if ((masterRecord = (ServiceEndpointThroughputLog) recordMap.get(path)) == null) {
                        masterRecord = record;
                        masterRecord.hits = 0;
                        masterRecord.totalInBytes = 0;
                        if (record.lastRequestInBytes >  masterRecord.longestInBytes) {
                            masterRecord.longestInBytes = record.lastRequestInBytes;
                        }
                        if (record.lastRequestInBytes <  masterRecord.shortestInBytes) {
                            masterRecord.shortestInBytes = record.lastRequestInBytes;
                        }
                        recordMap.put(path, masterRecord);
                    }
                    // For a master record with hits 3 and totalInBytes 1000, a request that read
                    // 250 bytes leaves hits 4, totalInBytes 1250 and lastRequestInBytes 250.
                    masterRecord.hits = masterRecord.hits + 1;
                    masterRecord.lastRequestTimestamp = record.lastRequestTimestamp;
                    masterRecord.totalInBytes = masterRecord.totalInBytes + record.lastRequestInBytes;
                    masterRecord.lastRequestInBytes = record.lastRequestInBytes;
                    if (record.lastRequestInBytes > masterRecord.longestInBytes) {
                        masterRecord.longestInBytes = record.lastRequestInBytes;
                    }
                    if (record.lastRequestInBytes < masterRecord.shortestInBytes) {
                        masterRecord.shortestInBytes = record.lastRequestInBytes;
                    }
                }
            }
        }
    }


    /**
     * Mirrors the input wrapper for outgoing data and counts into lastRequestOutBytes; its close
     * updates only the out-byte fields and never changes hits.
     */
    static class DataThroughputOutputMessage extends OutputMessageWrapper {

        private ServiceEndpointThroughputLog record = null;
        private String path = null;
        private final DataThroughputInterceptor interceptor;

        public DataThroughputOutputMessage(final DataThroughputInterceptor interceptor, final OutputMessage message, final ServiceEndpointThroughputLog log,
                                           final String path) {
            super(message);
            this.interceptor = interceptor;
            this.record = log;
            this.path = path;
        }

        public void write(final byte[] b) throws IOException {
            // Bytes are counted before delegating, so a write that then throws is still counted; a
            // null array adds nothing.
            if (b != null) record.lastRequestOutBytes += (long) b.length;
            super.write(b);
        }

        public void write(final byte[] b, int off, int len) throws IOException {
            // len is counted rather than b.length, because only that slice is written.
            if (b != null) record.lastRequestOutBytes += (long) len;
            super.write(b, off, len);
        }

        public void write(int b) throws IOException {
            record.lastRequestOutBytes += 1;
            super.write(b);
        }

        public void close() throws IOException {
            super.close();
            if (Current.getCallContext().getContextData().containsKey("DATATHROUGHPUT_OUTPUT")) {
                Current.getCallContext().getContextData().remove("DATATHROUGHPUT_OUTPUT");
                /*
                * synchronize the global map of statistics and add the new info
                */
                synchronized (recordMap) {
                    ServiceEndpointThroughputLog masterRecord = null;
                    // If the input close has already registered a record for this path, the output
                    // counts merge into that record; otherwise this output log becomes the master
                    // record, with totalOutBytes zeroed before the addition below.
                    if ((masterRecord = (ServiceEndpointThroughputLog) recordMap.get(path)) == null) {
                        masterRecord = record;
                        masterRecord.totalOutBytes = 0;
                        if (record.lastRequestOutBytes >  masterRecord.longestOutBytes) {
                            masterRecord.longestOutBytes = record.lastRequestOutBytes;
                        }
                        if (record.lastRequestOutBytes <  masterRecord.shortestOutBytes) {
                            masterRecord.shortestOutBytes = record.lastRequestOutBytes;
                        }
                        recordMap.put(path, masterRecord);
                    }
                    masterRecord.totalOutBytes = masterRecord.totalOutBytes + record.lastRequestOutBytes;
                    masterRecord.lastRequestOutBytes = record.lastRequestOutBytes;
                    if (record.lastRequestOutBytes > masterRecord.longestOutBytes) {
                        masterRecord.longestOutBytes = record.lastRequestOutBytes;
                    }
                    if (record.lastRequestOutBytes < masterRecord.shortestOutBytes) {
                        masterRecord.shortestOutBytes = record.lastRequestOutBytes;
                    }
                }
            }
        }
    }

    /**
     * Resetting is the same as adding: the path's record is replaced by a new empty log and its
     * totals are discarded.
     */
    public static void resetRecord(String endpointPath) {
        addRecord(endpointPath);
    }

    public static void addRecord(String endpointPath) {
        recordMap.put(endpointPath, new ServiceEndpointThroughputLog());
    }

    public static ServiceEndpointThroughputLog getRecord(String endpointPath) {
        return (ServiceEndpointThroughputLog) recordMap.get(endpointPath);
    }

    /**
     * After removal, the next close for this path builds a new record from that request's own log.
     */
    public static void removeRecord(String endpointPath) {
        recordMap.remove(endpointPath);
    }

}
