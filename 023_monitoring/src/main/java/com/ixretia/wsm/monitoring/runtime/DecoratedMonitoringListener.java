package com.ixretia.wsm.monitoring.runtime;

import java.io.IOException;
import java.io.Writer;

/**
 * Decorates another <code>MonitoringListener</code>.
 * It is capable to use functionality behind an interface for one (usually persistent) module at multiple (non-persistent).
 * Decorated implementation may decide which part of data it will really store.
 */
public class DecoratedMonitoringListener implements MonitoringListener {

    /**
     * Every call is forwarded unchanged to this listener. The interval and name only serve to pick
     * listeners in MonitoringListeners.writeData(Writer, int, String).
     */
    protected MonitoringListener wrapped;
    protected int interval;
    protected String name;

    public DecoratedMonitoringListener(MonitoringListener wrapped, int interval, String name) {
        this.wrapped = wrapped;
        this.interval = interval;
        this.name = name;
    }

    /**
     * This is a label used for matching, not the wrapped counter's timing. create passes 1, 5, 20
     * or 60 for counters of 1000, 5000, 20000 or 60000 ms.
     */
    public int getInterval() {
        return this.interval;
    }

    public String getName() {
        return this.name;
    }

    public void invocationStarted() {
        this.wrapped.invocationStarted();
    }

    public void invocationFinished(long responseTime, int status) {
        this.wrapped.invocationFinished(responseTime, status);
    }

    public void bytesRead(int bytes) {
        this.wrapped.bytesRead(bytes);
    }

    public void bytesWritten(int bytes) {
        this.wrapped.bytesWritten(bytes);
    }

    public void writeData(Writer writer) throws IOException {
        this.wrapped.writeData(writer);
    }

    public void storePendingData(boolean flushRequired) {
        this.wrapped.storePendingData(flushRequired);
    }
}
