/*
 * Exception type for managed server errors; its three constructors pass a message, a cause, or
 * both unchanged to the WrappedException superclass.
 */
package com.ixretia.wsm.exceptions;

import org.garnetor.util.WrappedException;

/**
 * An abstraction of various managed server errors.
 */
public class ManagedServerException extends WrappedException {

  public ManagedServerException(final String message) {
    super(message);
  }

  public ManagedServerException(final String message, final Throwable reason) {
    super(message, reason);
  }

  public ManagedServerException(final Throwable reason) {
    super(reason);
  }
}
