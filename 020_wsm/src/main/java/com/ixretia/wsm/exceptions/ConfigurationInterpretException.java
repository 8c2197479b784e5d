package com.ixretia.wsm.exceptions;

/**
 * Tells what happened during configuration interpreting.
 */
public class ConfigurationInterpretException extends Exception {

  /**
   * Construct an exception.
   */
  public ConfigurationInterpretException() {
  }

  /**
   * Construct an exception.
   *
   * @param message exception message
   * @param cause cause exception
   */
  public ConfigurationInterpretException(final String message, final Throwable cause) {
    // Keeps the cause so the underlying failure stays in the stack trace.
    super(message, cause);
  }

  /**
   * Construct an exception.
   *
   * @param message exception message
   */
  public ConfigurationInterpretException(final String message) {
    super(message);
  }

  /**
   * Construct an exception.
   *
   * @param cause cause exception
   */
  public ConfigurationInterpretException(final Throwable cause) {
    // The message becomes the cause's toString(), or null when the cause is null.
    super(cause);
  }
}
