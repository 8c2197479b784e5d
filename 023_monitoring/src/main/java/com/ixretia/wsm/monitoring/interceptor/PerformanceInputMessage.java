package com.ixretia.wsm.monitoring.interceptor;

import com.ixretia.wsm.monitoring.RobustMessageFinalizer;
import com.ixretia.wsm.monitoring.persistence.structs.InvocationStat;

import java.io.IOException;

import org.garnetor.transport.InputMessage;
import org.garnetor.transport.InputMessageWrapper;

/**
 * Class wraps regular InputMessage to measure bytes read.
 */
public class PerformanceInputMessage extends InputMessageWrapper implements
    RobustMessageFinalizer {

  private InvocationStat invocationStat;

  private int bytesRead = 0;

  private boolean startTimeSet = false;

  public PerformanceInputMessage(InvocationStat invocationStat,
      InputMessage inputMessage) {
    super(inputMessage);

    this.invocationStat = invocationStat;
  }

  /**
   * Sets start time of the invocation.
   */
  public int read() throws IOException {
    if (!startTimeSet) {
      invocationStat.startTime = System.currentTimeMillis();
      startTimeSet = true;
    }
    int retVal = super.read();
    if (retVal >= 0) {
      bytesRead++;
    }
    return retVal;
  }

  /**
   * Sets start time of the invocation. See {@link #read()} for notes.
   */
  public int read(byte[] bytes) throws IOException {
    if (!startTimeSet) {
      invocationStat.startTime = System.currentTimeMillis();
      startTimeSet = true;
    }
    int ret = super.read(bytes);
    if (ret >= 0) {
      bytesRead += ret;
    }
    return ret;
  }

  /**
   * Sets start time of the invocation. See {@link #read()} for notes.
   */
  public int read(byte[] bytes, int offset, int length) throws IOException {
    if (!startTimeSet) {
      invocationStat.startTime = System.currentTimeMillis();
      startTimeSet = true;
    }
    int ret = super.read(bytes, offset, length);
    if (ret >= 0) {
      bytesRead += ret;
    }
    return ret;
  }

  /**
   * Sets start time of the invocation. See {@link #read()} for notes.
   */
  public long skip(long n) throws IOException {
    if (!startTimeSet) {
      invocationStat.startTime = System.currentTimeMillis();
      startTimeSet = true;
    }

    long ret = super.skip(n);
    bytesRead += ret;
    return ret;
  }

  /**
   * Called when all data are processed - this method updates invocationStat
   * object.
   */
  public boolean nextPart() throws IOException {
    updateReadBytes();
    return super.nextPart();
  }

  /**
   * see method closeInternal of class RobustInputMessage.
   */
  public void closeInternal() {
    updateReadBytes();
  }

  /**
   * Updates invocation stat object with bytes read.
   */
  void updateReadBytes() {
    if (bytesRead != 0) {
      invocationStat.inSize += bytesRead;
      invocationStat.listeners.bytesRead(bytesRead);
      bytesRead = 0;
    }
  }
}
