package com.ixretia.wsm.assertions;

/**
 * Exception throwed by assertions (ie. in ASSERTION.applyTo();) Can be checked by checked exception in assertion system
 */
public class AssertionApplyException extends Exception {
  /**
   * All four constructors only pass their arguments on to Exception; none adds state of its own.
   */
  public AssertionApplyException() {
    super();
  }

  public AssertionApplyException(String msg, Throwable t) {
    super(msg, t);
  }

  public AssertionApplyException(String msg) {
    super(msg);
  }

  public AssertionApplyException(Throwable t) {
    super(t);
  }
}
