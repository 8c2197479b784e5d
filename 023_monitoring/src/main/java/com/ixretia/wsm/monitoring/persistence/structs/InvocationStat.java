/*
 * Carries the statistics of one monitored invocation as public fields; DbUpdater hands it to the
 * persistence manager for storage. Being Serializable, it keeps the column fields in serialized
 * form, while the transient monitoringLevel and listeners are dropped.
 */
package com.ixretia.wsm.monitoring.persistence.structs;

import com.ixretia.wsm.monitoring.runtime.MonitoringListeners;

import java.io.Serializable;

public class InvocationStat implements Serializable {

    // database columns
    public String messageIdPk;
    public String correlationId;
    public String status;
    public String clientInfo;
    public long startTime;
    public long endTime;
    public String endpoint;
    /**
     * Sizes default to 0, so an invocation with no recorded size stores 0.
     */
    public int inSize = 0;
    public int outSize = 0;
    public String detail = null;

    // transient
    public transient int monitoringLevel = 0;
    public transient MonitoringListeners listeners = null;

    /**
     * Gives the one-line form used in DbUpdater's log messages; clientInfo and the transient
     * fields are left out.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("InvocationStat[");
        sb.append("messageIdPk=").append(messageIdPk).append(',');
        sb.append("correlationId=").append(correlationId).append(',');
        sb.append("endpoint=").append(endpoint).append(',');
        sb.append("status=").append(status).append(',');
        sb.append("statTime=").append(startTime).append(',');
        sb.append("endTime=").append(endTime).append(',');
        sb.append("isSize=").append(inSize).append(',');
        sb.append("outSize=").append(outSize).append(',');
        sb.append("detail=").append(detail).append(']');
        return sb.toString();
    }
}
