package com.ixretia.wsm.assertions.impl.reliability;

import com.ixretia.wsm.monitoring.AssertionFailedEvent;

/**
 * Assertion event, that informs, that a client message has not been marked with WS-RM header.
 */
public class WSRMAssertionFailedEvent extends AssertionFailedEvent {

    public static final String ASSERTION_TYPE = "WS-ReliableMessaging";


    /**
     * Message text is fixed; the type string matches the local part of WSRMAssertion.NAME.
     */
    public WSRMAssertionFailedEvent() {
        super(ASSERTION_TYPE);
        message = ("Endpoint requires WS-ReliableMessaging!");
    }
}
