/*
 * Monitoring event that reports a MessageSize assertion failure, carrying the client address and a
 * message stored in the inherited message field.
 */
package com.ixretia.wsm.assertions.impl.msgsize;

import com.ixretia.wsm.monitoring.AssertionFailedEvent;

public class MsgSizeExceededEvent extends AssertionFailedEvent {
	public static final String ASSERTION_TYPE="MessageSize";

    /**
     * @param clientIpAddress
     * @param message
     */
    public MsgSizeExceededEvent(String clientIpAddress, String message) {
        super(ASSERTION_TYPE, clientIpAddress);
        this.message=message;
    }
}
