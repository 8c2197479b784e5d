package org.ixretia.wasp.wsrm.feb2005;

/**
 * Numeric range for WS-RM acknowledgements. The range is defined by
 * two long values, lower limit and upper limit. Both limits are
 * inclusive, that is, the range contains all longs between lower
 * limit and upper limit.
 */

public class WSRMAcknowledgementRange {
  /**
   * The constructor does not check that lower is at most upper.
   */
  private long upper;
  private long lower;

  /**
   * Creates an acknowledgement range with given upper and lower
   * limits. The range is inclusive from both lower and upper limit.
   *
   * @param lower a long
   * @param upper a long
   */
  public WSRMAcknowledgementRange(long lower, long upper) {
        this.upper = upper;
        this.lower = lower;
  }
  /**
   * Gets the inclusive upper limit.
   */
  public long getUpper() { return upper; }

  /**
   * Gets the inclusive lower limit.
   */
  public long getLower() { return lower; }


  /**
   * {@inheritDoc}
   */
  public int hashCode() {
    // Mixes lower, shifted by 16, with upper, then folds the high 32 bits into the int. Example:
    // 1-3 gives (0<<16)^2 = 2. Equal ranges always hash alike.
    long h = (((lower - 1) << 16) ^
	      (upper - 1));
    return ((int) h) ^ (int) (h >> 32);
  }

  /**
   * {@inheritDoc}
   */
  public boolean equals(Object ob) {
      if (ob == null) return false;
      if (!(ob instanceof WSRMAcknowledgementRange)) return false;
      WSRMAcknowledgementRange ackRange = (WSRMAcknowledgementRange) ob;

      return (lower == ackRange.lower) && (upper == ackRange.upper);
  }

  /**
   * {@inheritDoc}
   */
  public String toString() {
      // Example output is "1-3". The 11 is only the starting buffer size.
      return new StringBuffer(11).append(lower).append('-').append(upper).toString();
  }
}
