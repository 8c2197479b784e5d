package org.ixretia.wasp.admin;

import java.io.Serializable;

/** Bytes read and written at one endpoint path, kept by the data-throughput interceptor. */
public class ServiceEndpointThroughputLog implements Serializable {
    public int hits;
    public long lastRequestTimestamp;
    public long totalInBytes;
    public long totalOutBytes;
    public long lastRequestInBytes;
    public long lastRequestOutBytes;
    public long longestInBytes;
    public long longestOutBytes;
    /** Start at the largest value, so the first request sets the shortest size. */
    public long shortestInBytes = Long.MAX_VALUE;
    public long shortestOutBytes = Long.MAX_VALUE;
}
