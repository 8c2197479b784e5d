package com.ixretia.wsm.exceptions;

import org.garnetor.util.WrappedException;

/**
 * A general exception to report the most application relevant problems in proxy publishing.
 */
public class ProxyPublisherException extends WrappedException {
  /**
   * Carries neither a message nor a cause.
   */
  public ProxyPublisherException() {
  }

  /**
   * Creates an exception of given message.
   * 
   * @param message Human readable description of the error.
   */
  public ProxyPublisherException(String message) {
    super(message);
  }

  /**
   * Wraps an existing exception.
   * 
   * @param message Human readable description of the error.
   * @param reason A previous trouble.
   * @see org.garnetor.util.WrappedException
   */
  public ProxyPublisherException(String message, Throwable reason) {
    // Use this when rethrowing so the original failure is kept. Message and reason are passed on
    // unchanged.
    super(message, reason);
  }

  /**
   * Wraps an existing exception without an additional message.
   * 
   * @param reason A previous trouble.
   * @see org.garnetor.util.WrappedException
   */
  public ProxyPublisherException(Throwable reason) {
    // The package factory and the template helper use this to wrap WSDL and I/O failures.
    super(reason);
  }

}
