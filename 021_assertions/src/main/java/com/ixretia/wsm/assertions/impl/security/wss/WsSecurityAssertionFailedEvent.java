/*
 * Event for a failed WS-Security assertion: it fixes the type to "WS-Security", passes the client
 * address up and keeps the reason as the message.
 */
package com.ixretia.wsm.assertions.impl.security.wss;

import com.ixretia.wsm.monitoring.AssertionFailedEvent;

public class WsSecurityAssertionFailedEvent extends AssertionFailedEvent {
    public static final String ASSERTION_TYPE = "WS-Security";

    public WsSecurityAssertionFailedEvent(
            String clientAddress, String reason) {
        super(ASSERTION_TYPE, clientAddress);
        this.message = reason;
    }
}
