package com.ixretia.wsm.monitoring.runtime;

import java.io.IOException;
import java.io.Writer;

/**
 * Receives the events of one endpoint. MonitoringListeners passes every call on to each member, in
 * array order.
 */
public interface MonitoringListener {

    public void invocationStarted();

    public void invocationFinished(long invocationTime, int status);

    public void bytesRead(int bytes);

    public void bytesWritten(int bytes);

    /**
     * Writes the current accumulated data. Current session is in the case of persistant listener preserved.
     */
    public void writeData(Writer writer) throws IOException;

    /**
     * If given listener is persistent from previous session, additional data are written
     * to storage (e.g. UDDI)
     *
     * @param blocking if call to the underlying storage is blocking
     */
    public void storePendingData(boolean blocking);
}
