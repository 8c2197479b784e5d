/*
 * Reports a failed IP filter check as a monitoring event of type "IPFilter". Each convenience
 * constructor fills a message pattern whose {0} and {1} placeholders take the client address and
 * the blocking entry's text, then delegates to the constructor that stores the pattern and its
 * parameters.
 */
package com.ixretia.wsm.assertions.impl.ipfilter;

import com.ixretia.wsm.monitoring.AssertionFailedEvent;

public class IPFilterAssertionFailedEvent extends AssertionFailedEvent {

    public final static String ASSERTION_TYPE = "IPFilter";

    protected IPFilterAssertionFailedEvent(String message, Object[] messageParams) {
        super(ASSERTION_TYPE);
        this.message = message;
        this.messageParameters = messageParams;
    }

    /**
     * The entry is turned into text at once with toString, so blockingEntry must not be null.
     */
    protected IPFilterAssertionFailedEvent(String sourceIpAddress, IpFilterEntry blockingEntry) {
        this(
            "message from {0} did not satisfy the present IP filter assertion entry: {1}",
            new Object[] {sourceIpAddress, blockingEntry.toString()}
        );
    }

    protected IPFilterAssertionFailedEvent(String sourceIpAddress) {
        this(
            "message from {0} did not satisfy the present IP filter assertion, blocked by default DENY action",
            new Object[] {sourceIpAddress}
        );
    }
}
