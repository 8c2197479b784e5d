/*
 * Checked exception for assertion data that cannot become an assertion, e.g. unregistered names.
 */
package com.ixretia.wsm.assertions;

public class ConfigDataFormatException extends Exception {

  public ConfigDataFormatException(String msg) {
    super(msg);
  }

  public ConfigDataFormatException(String msg, Throwable cause) {
    super(msg, cause);
  }

  public ConfigDataFormatException(Throwable cause) {
    super(cause);
  }

}
