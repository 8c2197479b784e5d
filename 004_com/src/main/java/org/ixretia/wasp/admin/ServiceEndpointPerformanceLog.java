package org.ixretia.wasp.admin;

import java.io.Serializable;

/** Response times (milliseconds) at one endpoint path, kept by the performance interceptor. */
public class ServiceEndpointPerformanceLog implements Serializable {
    public int hits;
    public long total;
    public long average;
    public long fastest;
    public long slowest;
    public long last;
    public long lastRequestTimestamp;

    /** Counts one request that took the given time. */
    public synchronized void update(long millis) {
        if (hits == 0 || millis < fastest)
            fastest = millis;
        if (millis > slowest)
            slowest = millis;
        hits++;
        total += millis;
        average = total / hits;
        last = millis;
        lastRequestTimestamp = System.currentTimeMillis();
    }
}
