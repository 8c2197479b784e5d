/*
 * Groups invocation counts, failures, violations and samples of message size and response time
 * into fixed wall-clock intervals for one endpoint path, and inserts one MessageStatistics row per
 * finished interval through DbUpdater. Every event handler first calls moveToNext. Once the clock
 * reaches endTime, that call stores the running interval and starts a new one aligned to a
 * multiple of interval. The handlers are synchronized because they share dbItem and the three
 * ApproxMedian accumulators. store writes only when an endpoint object is set, the monitoring
 * level for it is above 1 and the interval saw some data.
 */
package com.ixretia.wsm.monitoring.runtime.counter;

import com.ixretia.wsm.monitoring.MonitoringSetup;
import com.ixretia.wsm.monitoring.persistence.apis.DbUpdater;
import com.ixretia.wsm.monitoring.persistence.structs.MessageStatistics;
import com.ixretia.wsm.monitoring.runtime.MonitoringListener;
import com.ixretia.wsm.monitoring.runtime.data.ApproxMedian;

import java.io.IOException;
import java.io.Writer;

import org.ixretia.wasp.webservice.ServiceEndpoint;

public class UDDIStatisticsMonitoringListener implements MonitoringListener{

    /**
     * One minute in milliseconds.
     */
    public static long DEFAULT_INTERVAL = 60 * 1000l;

    protected ServiceEndpoint endpoint;

    protected String endpointPath;

    protected long currentIntervalNumber;

    protected long endTime;

    protected long interval;

    protected MessageStatistics dbItem;

    protected ApproxMedian statResponseTime = new ApproxMedian();

    protected ApproxMedian statInputBytes   = new ApproxMedian();

    protected ApproxMedian statOutputBytes  = new ApproxMedian();

    public UDDIStatisticsMonitoringListener(ServiceEndpoint endpoint) {
        this(endpoint, DEFAULT_INTERVAL);
    }

    public UDDIStatisticsMonitoringListener(ServiceEndpoint endpoint, long interval) {
        this.endpoint = endpoint;
        init(endpoint.getPath(), interval);
    }

    /**
     * The endpoint stays null here, so store never writes rows for a listener built this way.
     */
    public UDDIStatisticsMonitoringListener(String endpointPath, long interval) {
        init(endpointPath, interval);
    }

    private void init(String endpointPath, long interval) {
        this.endpointPath = endpointPath;
        this.interval     = interval;
        final long time = System.currentTimeMillis();
        // The interval number is the count of whole intervals since the epoch. For example,
        // interval 60000 and time 125000 give number 2.
        reset(time / interval);
    }

    protected void reset(long intervalNumber) {
        currentIntervalNumber = intervalNumber;
        // The interval number is turned back into boundaries. Number 2 with interval 60000 gives
        // startTime 120000 and endTime 180000.
        endTime = (intervalNumber + 1) * interval;

        dbItem = new MessageStatistics();

        dbItem.startTime   = endTime - interval;
        dbItem.endTime     = endTime;
        dbItem.endpoint    = endpointPath;
        dbItem.invocations = 0;
        dbItem.failures    = 0;
        dbItem.violations  = 0;

        statInputBytes.reset();
        statOutputBytes.reset();
        statResponseTime.reset();
    }

    // MonitoringListener interface
    public void invocationStarted() {
    }

    public synchronized void invocationFinished(long responseTime, int status) {
        // The interval rolls over before counting, so this event lands in the interval that
        // contains the current time.
        moveToNext();

        dbItem.invocations += 1;

        // status 1 is a failure, 2 a violation, anything else a success
        switch (status) {
            case 1:
                dbItem.failures += 1;
                break;
            case 2:
                dbItem.violations += 1;
                break;
            default:
                // nothing
                break;
        }

        // ApproxMedian ignores negative values, so a response time of -1 counts as an invocation
        // but not as a timing sample.
        statResponseTime.update(responseTime);
    }

    public synchronized void bytesRead(int bytes) {
        moveToNext();
        statInputBytes.update(bytes);
    }

    public synchronized void bytesWritten(int bytes) {
        moveToNext();
        statOutputBytes.update(bytes);
    }

    public void writeData(Writer writer) throws IOException {

    }

    protected void moveToNext() {
        long curTime = System.currentTimeMillis();
        // If several intervals pass with no events, reset jumps straight to the interval holding
        // curTime, and the skipped intervals produce no rows.
        if (endTime <= curTime) {
            store();
            reset(curTime / interval);
        }
    }

    protected void store() {
        if (endpoint != null
                && MonitoringSetup.getLevel(endpoint) > 1
                && (!statInputBytes.isEmpty()
                || !statOutputBytes.isEmpty()
                || dbItem.invocations > 0)) {

            // For an accumulator with no samples, getAvg and getMedian return -1. An interval with
            // invocations but no byte counts stores -1 for the byte figures.
            dbItem.avgInputBytes  = statInputBytes.getAvg();
            dbItem.medInputBytes  = statInputBytes.getMedian();
            dbItem.avgOutputBytes = statOutputBytes.getAvg();
            dbItem.medOutputBytes = statOutputBytes.getMedian();
            dbItem.avgResponseTime = statResponseTime.getAvg();
            dbItem.medResponseTime = statResponseTime.getMedian();

            DbUpdater.insert(dbItem);
        }
    }

    public synchronized void storePendingData(boolean flushRequired) {
        // Without a flush, data is stored only if the interval has already ended. With a flush,
        // the current interval is stored at once but not reset, so its counters keep accumulating
        // afterwards.
        if (!flushRequired) {
            // Wait for next store.
            moveToNext();
        } else {
            // Store the current interval right away.
            store();
        }
    }

}
