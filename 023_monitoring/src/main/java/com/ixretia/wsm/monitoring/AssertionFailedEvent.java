/*
 * Builds a log event with the fixed code WSM0001 that records which assertion failed and the
 * address of the client whose call triggered it. The one-argument constructor looks the address up
 * from the current call context, while the two-argument one takes it as given. Both put the
 * address into the inherited event parameters under "clientAddress".
 */
package com.ixretia.wsm.monitoring;

import com.ixretia.wasp.monitoring.events.WaspLogEvent;

import java.util.HashMap;

import org.garnetor.transport.Connection;
import org.garnetor.transport.server.ServerConnection;
import org.ixretia.wasp.webservice.CallContext;
import org.ixretia.wasp.webservice.Current;

public class AssertionFailedEvent extends WaspLogEvent {

    private String assertionType;

    private String clientAddress;

    protected AssertionFailedEvent(String assertionType) {
        this(assertionType, currentClientAddress());
    }

    protected AssertionFailedEvent(String assertionType, String clientAddress) {
        super("WSM0001");
        this.assertionType = assertionType;
        this.clientAddress = clientAddress;
        setSubsystem(assertionType);

        // The inherited parameter map may not exist yet, so it is created before the address is
        // added.
        if (eventParameters == null)
            eventParameters = new HashMap();
        eventParameters.put("clientAddress", clientAddress);
    }

    public String getAssertionType() {
        return assertionType;
    }

    public String getClientAddress() {
        return clientAddress;
    }

    public static String currentClientAddress() {
        // Stays "unknown" when there is no call context or the stored transport connection is not
        // a server-side one.
        String clientAddress = "unknown";
        CallContext callContext = Current.getCallContext();
        if (callContext != null) {
            Connection connection = (Connection)callContext.getContextData().get("wasp.transport.connection");
            if (connection instanceof ServerConnection) {
                clientAddress = ((ServerConnection)connection).getClientAddress();
            }
        }
        return clientAddress;
    }

}
