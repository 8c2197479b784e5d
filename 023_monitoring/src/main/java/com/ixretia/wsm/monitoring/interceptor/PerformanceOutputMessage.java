package com.ixretia.wsm.monitoring.interceptor;

import com.ixretia.wsm.monitoring.RobustMessageFinalizer;
import com.ixretia.wsm.monitoring.persistence.apis.DbUpdater;
import com.ixretia.wsm.monitoring.persistence.structs.InvocationStat;

import java.io.IOException;

import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.OutputMessageWrapper;

/**
 * Class wraps regular OutputMessage to measure bytes written.
 */
public class PerformanceOutputMessage extends OutputMessageWrapper implements
    RobustMessageFinalizer {

  private InvocationStat invocationStat;

  private int bytesWritten = 0;

  private int statusCode = 500;

  private PerformanceInputMessage inMessage;

  public PerformanceOutputMessage(InvocationStat invocationStat,
      OutputMessage outputMessage, PerformanceInputMessage inMessage) {
    super(outputMessage);

    this.invocationStat = invocationStat;
    this.inMessage = inMessage;
  }

  /**
   * Counts bytes written.
   */
  public void write(byte[] bytes) throws IOException {
    bytesWritten += bytes.length;
    super.write(bytes);
  }

  /**
   * Counts bytes written.
   */
  public void write(int value) throws IOException {
    bytesWritten++;
    super.write(value);
  }

  /**
   * Counts bytes written.
   */
  public void write(byte[] bytes, int offset, int length) throws IOException {
    bytesWritten += length;
    super.write(bytes, offset, length);
  }

  public void close() throws IOException {
    super.close();
  }

  public void setStatusCode(int code) {
    statusCode = code;
    super.setStatusCode(code);
  }

  /**
   * Close output message for RobustMessages. This may be necessary if some
   * exception occured during processing input message.
   */
  public void closeInternal() {
    inMessage.updateReadBytes();

    long endTime = System.currentTimeMillis();
    // 0 = success, 1 = fault, 2 = other (e.g. policy violation)
    int status = 0;
    if (invocationStat.status == null) {
      if (statusCode >= 300) {
        invocationStat.status = "FAULT" + statusCode;
        status = 1;
      } else {
        invocationStat.status = "SUCCESS" + statusCode;
        status = 0;
      }
    } else if (invocationStat.status.startsWith("FAULT")) {
      status = 1;
    } else if (invocationStat.status.startsWith("SUCCESS")) {
      status = 0;
    } else {
      status = 2;
    }

    invocationStat.endTime = endTime;

    invocationStat.listeners.bytesWritten(bytesWritten);
    invocationStat.listeners.invocationFinished(endTime
        - invocationStat.startTime, status);

    // If SLA monitoring is enabled, store invoking statistics to db.
    // If the status is not set, assume it is SUCCESS, but including
    // response code. If the status is set, it can describe some
    // assertion violation message. In this case it is kept

    if (invocationStat.monitoringLevel > 1) {
      invocationStat.outSize = bytesWritten;
      invocationStat.correlationId = CallContextSetup.getResponseId();
      DbUpdater.insert(invocationStat);
    }
  }
}
