package org.ixretia.wasp.wsrm.feb2005;

import javax.xml.namespace.QName;

/**
 * This is a WS-RM specific sequence exception defining the faults
 * defined in the WS-RM specification.
 */

public class WSRMSequenceException extends Exception {
  private String identifier;
  private FaultCode faultCode;
  private WSRMAcknowledgementRange[] ranges;

  /**
   * Strongly typed fault code for WS-RM sequence exception.
   *
   */
  public static class FaultCode {
    private QName value;

    /**
     * Protected, so the six constants below are the only instances unless the class is subclassed.
     */
    protected FaultCode(QName value) {
        this.value = value;
    }

    public final static QName _SequenceTerminated = new QName(WSRMConstants.NSURI_RM, "SequenceTerminated");
    public final static QName _UnknownSequence = new QName(WSRMConstants.NSURI_RM, "UnknownSequence");
    public final static QName _InvalidAcknowledgement = new QName(WSRMConstants.NSURI_RM, "InvalidAcknowledgement");
    public final static QName _MessageNumberRollover = new QName(WSRMConstants.NSURI_RM, "MessageNumberRollover");
    public final static QName _LastMessageNumberExceeded = new QName(WSRMConstants.NSURI_RM, "LastMessageNumberExceeded");
    public final static QName _SequenceRefused = new QName(WSRMConstants.NSURI_RM, "SequenceRefused");

    public final static FaultCode SequenceTerminated = new FaultCode(_SequenceTerminated);
    public final static FaultCode UnknownSequence = new FaultCode(_UnknownSequence);
    public final static FaultCode InvalidAcknowledgement = new FaultCode(_InvalidAcknowledgement);
    public final static FaultCode MessageNumberRollover = new FaultCode(_MessageNumberRollover);
    public final static FaultCode LastMessageNumberExceeded = new FaultCode(_LastMessageNumberExceeded);
    public final static FaultCode SequenceRefused = new FaultCode(_SequenceRefused);

    /**
     * Get the fault code as QName.
     *
     * @return a QName
     */
    public QName getValue() {
        return value;
    }

    /**
     * Converts fault as defined by QName to fault defined by
     * FaultCode. If the QName is unknown to FaultCode a null value is
     * returned. Otherwise a fault is returned.
     *
     * @param value a QName
     * @return a FaultCode or null
     */
    public static FaultCode fromValue(QName value) {
        // An unknown or null QName falls through to null.
        if(_UnknownSequence.equals(value)) {
            return UnknownSequence;
        }
        if(_SequenceTerminated.equals(value)) {
            return SequenceTerminated;
        }
        if(_InvalidAcknowledgement.equals(value)) {
            return InvalidAcknowledgement;
        }
            if(_MessageNumberRollover.equals(value)) {
            return MessageNumberRollover;
        }
        if(_LastMessageNumberExceeded.equals(value)) {
            return LastMessageNumberExceeded;
        }
        if(_SequenceRefused.equals(value)) {
            return SequenceRefused;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object obj) {
        // Also true when obj is a QName equal to value. hashCode uses the QName's hash, so the two
        // agree.
        return this == obj || value.equals(obj);
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        // Local part only, for example "UnknownSequence".
        return value.getLocalPart();
    }
  }

  /**
   * Creates a sequence exceptions with identifier and fault
   * code. This constructor should not be used for with
   * InvalidAcknowledgement fault codes, for which
   * WSRMSequenceException(String, FaultCode, WSRMAcknowledgementRange[])
   * should be used instead.
   *
   * @param identifier a sequence identifier
   * @param faultCode a fault code
   */
  public WSRMSequenceException(String identifier, FaultCode faultCode) {
      // faultCode must not be null. The message reads like "WS-RM sequence (id) fault
      // (UnknownSequence)". A null identifier prints as "null".
      super(new StringBuffer()
            .append("WS-RM sequence (").append(identifier).append(')')
            .append(" fault (").append(faultCode.getValue().getLocalPart()).append(')')
            .toString());
      this.identifier = identifier;
      this.faultCode = faultCode;
  }

  /**
   * Creates a sequence exceptions from identifier, code and
   * ranges. This constructor should always be used instead of
   * WSRMSequenceException(String, FaultCode) when code is
   * InvalidAcknowledgement.
   *
   * @param identifier a sequence identifier
   * @param faultCode a fault code
   * @param ranges an array of WSRMAcknowledgementRange objects
   */
  public WSRMSequenceException(String identifier, FaultCode faultCode, WSRMAcknowledgementRange[] ranges) {
      this(identifier, faultCode);
      // The array is kept as given, not copied. With the two-argument constructor, ranges stays
      // null.
      this.ranges = ranges;
  }

  /**
   * Gets the sequence identifier causing the exception.
   *
   * @return a string
   */
  public String getIdentifier() {
      return identifier;
  }

  /**
   * Gets the fault code.
   *
   * @return a FaultCode
   */
  public FaultCode getFaultCode() {
      return faultCode;
  }

  /**
   * Gets an array of acknowledgement ranges. This method is
   * typically used with InvalidAcknowledgement fault codes.
   *
   * @return an array of WSRMAcknowledgementRange objects.
   */
  public WSRMAcknowledgementRange[] getAcknowledgementRanges() {
      // Returns the stored array itself, or null when the exception was built without ranges.
      return ranges;
  }
}
