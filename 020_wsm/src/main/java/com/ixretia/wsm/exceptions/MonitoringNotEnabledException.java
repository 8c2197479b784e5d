package com.ixretia.wsm.exceptions;

/**
 * Indicates monitoring was not enabled.
 */
public class MonitoringNotEnabledException extends Exception {

  /**
   * Checked, so callers must handle monitoring being switched off.
   */
  public MonitoringNotEnabledException(String message) {
    super(message);
  }
}
