/*
 * Maps the four WS-ReliableMessaging delivery assurance QNames to shared constant instances.
 * Callers turn a parsed QName into one of the four constants with fromValue and read it back with
 * getValue. The constructor is protected, so other code gets instances only through these
 * constants.
 */
package org.ixretia.wasp.wsrm.feb2005.policy;

import javax.xml.namespace.QName;

/**
 * Immutable enumeration of possible WS-ReliableMessaging delivery assurance values.
 */
public class DeliveryAssurance {
    /** Value represented as QName. */
    private QName value;

    /**
     * Creates new <code>DeliveryAssurance</code> instance.
     *
     * @param value delivery assurance value
     */
    protected DeliveryAssurance(QName value) {
	this.value = value;
    }

    public final static QName _AtMostOnce = new QName("http://schemas.xmlsoap.org/ws/2005/02/rm", "AtMostOnce");
    public final static QName _AtLeastOnce = new QName("http://schemas.xmlsoap.org/ws/2005/02/rm", "AtLeastOnce");
    public final static QName _ExactlyOnce = new QName("http://schemas.xmlsoap.org/ws/2005/02/rm", "ExactlyOnce");
    public final static QName _InOrder = new QName("http://schemas.xmlsoap.org/ws/2005/02/rm", "InOrder");

    /**
     * These must stay below the QName constants, because static fields initialize top to bottom
     * and moving them up would pass null values.
     */
    public final static DeliveryAssurance AtMostOnce = new DeliveryAssurance(_AtMostOnce);
    public final static DeliveryAssurance AtLeastOnce = new DeliveryAssurance(_AtLeastOnce);
    public final static DeliveryAssurance ExactlyOnce = new DeliveryAssurance(_ExactlyOnce);
    public final static DeliveryAssurance InOrder = new DeliveryAssurance(_InOrder);

    /** Gets the QName value. */
    public QName getValue() {
	return value;
    }

    /** Converts QName to DeliveryAssurance */
    public static DeliveryAssurance fromValue(QName v) {
	// Matching compares namespace URI and local part. A null or unknown v falls through to null,
	// which callers must check.
	if (_AtMostOnce.equals(v)) return AtMostOnce;
	if (_AtLeastOnce.equals(v)) return AtLeastOnce;
	if (_ExactlyOnce.equals(v)) return ExactlyOnce;
	if (_InOrder.equals(v)) return InOrder;
	return null;
    }

    public boolean equals(Object obj) {
        return (this == obj) || (value.equals(obj));
    }

    public int hashCode() {
	return value.hashCode();
    }

    public String toString() {
	// Drops the namespace, so InOrder prints as just "InOrder".
	return value.getLocalPart();
    }
}
