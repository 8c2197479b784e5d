/*
 * Holds WS-ReliableMessaging element names, local names and SOAP action URIs used to build and
 * recognize protocol messages. The String constants are compile-time values, while the SOAPFactory
 * Name objects are created once in the static initializer when the class loads. If creating the
 * factory or any name throws SOAPException, the error is logged and the Name fields not yet
 * reached stay null. Code that reads them later then gets null instead of a class-loading failure.
 */
package com.ixretia.wasp.wsrm.feb2005.provider;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;

import org.ixretia.logging.Category;

/**
 * Constants defined by WS-ReliableMessaging specification.
 */
public final class Constants {

    private static final Category log = Category.getCategory(Constants.class.getName());

    /**
     * Non-final because they are assigned inside the try block, where a final field would also
     * need assigning on the catch path; some are public, the rest package-private.
     */
    static Name createSequenceName;
    static Name createSequenceResponseName;
    public static Name terminateSequenceName;

    static Name acksToName;
    static Name addressName;
    public static Name expiresName;
    static Name offerName;
    static Name acceptName;
    public static Name identifierName;
    public static Name ackRequestedName;

    public static Name ackRangeName;
    public static Name ackRangeUpperName;
    public static Name ackRangeLowerName;

    public static Name sequenceAckName;
    public static Name lastMessageName;

    public static Name messageNumberName;
    public static Name sequenceName;


    /**
     * ClientInvocation compares an incoming reply's SOAP action with
     * CREATE_SEQUENCE_RESPONSE_ACTION to recognize a CreateSequenceResponse.
     */
    public static final String ACK_SOAP_ACTION = "http://schemas.xmlsoap.org/ws/2005/02/rm/SequenceAcknowledgement";

    public static final String CREATE_SEQUENCE_ACTION = "http://schemas.xmlsoap.org/ws/2005/02/rm/CreateSequence";
    public static final String CREATE_SEQUENCE_RESPONSE_ACTION = "http://schemas.xmlsoap.org/ws/2005/02/rm/CreateSequenceResponse";
    public static final String TERMINATE_SEQUENCE_ACTION = "http://schemas.xmlsoap.org/ws/2005/02/rm/TerminateSequence";

    public static final String LAST_MESSAGE_ACTION = "http://schemas.xmlsoap.org/ws/2005/02/rm/LastMessage";

    /**
     * Bare local names, with no prefix or namespace attached.
     */
    public static final String LN_SEQUENCE = "Sequence";
    public static final String LN_IDENTIFIER = "Identifier";
    public static final String LN_MESSAGE_NUMBER = "MessageNumber";
    public static final String LN_LAST_MESSAGE = "LastMessage";
    public static final String LN_EXPIRES = "Expires";
    public static final String LN_SEQUENCE_ACK = "SequenceAcknowledgement";
    public static final String LN_ACK_RANGE = "AcknowledgementRange";
    public static final String LN_ACK_RANGE_UPPER = "Upper";
    public static final String LN_ACK_RANGE_LOWER = "Lower";
    public static final String LN_ACK_REQUESTED = "AckRequested";
    public static final String LN_SEQUENCE_FAULT = "SequenceFault";
    public static final String LN_FAULT_CODE = "FaultCode";

    /**
     * Fault code local names as used by SOAP 1.1.
     */
    public static final String LN_CLIENT = "Client";
    public static final String LN_SERVER = "Server";

    /**
     * Fault code local names as used by SOAP 1.2.
     */
    public static final String LN_SENDER = "Sender";
    public static final String LN_RECEIVER = "Receiver";

    public static final String LN_CREATE_SEQUENCE = "CreateSequence";
    public static final String LN_CREATE_SEQUENCE_RESPONSE = "CreateSequenceResponse";
    public static final String LN_TERMINATE_SEQUENCE = "TerminateSequence";

    /**
     * Private so the class cannot be instantiated; it only carries static values.
     */
    private Constants() {
    }

    static {
        try {
            // Uses whatever SAAJ implementation the runtime is configured with.
            SOAPFactory soapFactory = SOAPFactory.newInstance();

            createSequenceName = soapFactory.createName("CreateSequence", "wsrm", "http://schemas.xmlsoap.org/ws/2005/02/rm");
            createSequenceResponseName = soapFactory.createName("CreateSequenceResponse", "wsrm", "http://schemas.xmlsoap.org/ws/2005/02/rm");
            terminateSequenceName = soapFactory.createName("TerminateSequence", "wsrm", "http://schemas.xmlsoap.org/ws/2005/02/rm");
            acksToName = soapFactory.createName("AcksTo", "wsrm", "http://schemas.xmlsoap.org/ws/2005/02/rm");
            // Address takes the WS-Addressing 2004/08 namespace with prefix wsaa, unlike the other
            // qualified names, which use the RM namespace and prefix wsrm.
            addressName = soapFactory.createName("Address", "wsaa", "http://schemas.xmlsoap.org/ws/2004/08/addressing");
            expiresName = soapFactory.createName("Expires", "wsrm", "http://schemas.xmlsoap.org/ws/2005/02/rm");
            offerName = soapFactory.createName("Offer", "wsrm", "http://schemas.xmlsoap.org/ws/2005/02/rm");
            acceptName = soapFactory.createName("Accept", "wsrm", "http://schemas.xmlsoap.org/ws/2005/02/rm");
            identifierName = soapFactory.createName("Identifier", "wsrm", "http://schemas.xmlsoap.org/ws/2005/02/rm");
            ackRequestedName = soapFactory.createName("AckRequested", "wsrm", "http://schemas.xmlsoap.org/ws/2005/02/rm");

            ackRangeName = soapFactory.createName("AcknowledgementRange", "wsrm", "http://schemas.xmlsoap.org/ws/2005/02/rm");
            // Upper and Lower are created unqualified, with no prefix or namespace.
            ackRangeUpperName = soapFactory.createName("Upper");
            ackRangeLowerName = soapFactory.createName("Lower");

            sequenceAckName = soapFactory.createName("SequenceAcknowledgement", "wsrm", "http://schemas.xmlsoap.org/ws/2005/02/rm");
            lastMessageName = soapFactory.createName("LastMessage", "wsrm", "http://schemas.xmlsoap.org/ws/2005/02/rm");

            messageNumberName = soapFactory.createName("MessageNumber", "wsrm", "http://schemas.xmlsoap.org/ws/2005/02/rm");
            sequenceName = soapFactory.createName("Sequence", "wsrm", "http://schemas.xmlsoap.org/ws/2005/02/rm");
        } catch (SOAPException e) {
            // Logged and not rethrown, so the class still loads and any Name not yet assigned
            // stays null.
            log.error("Exception thrown, WS-RM will not work properly", e);
        }
    }
}
