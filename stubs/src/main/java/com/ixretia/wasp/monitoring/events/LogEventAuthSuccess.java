// Stand-in for the host runtime's event "a caller was authenticated" (user, security provider,
// client address, request address).
package com.ixretia.wasp.monitoring.events;

public class LogEventAuthSuccess extends WaspLogEvent {
    public static final String TYPE = "WSP5002";

    public LogEventAuthSuccess(String user, String provider, String clientAddress, String uri) {
        super(TYPE);
        setSubsystem("security");
        eventParameters.put("user", user);
        eventParameters.put("provider", provider);
        eventParameters.put("clientAddress", clientAddress);
        eventParameters.put("uri", uri);
        messageParameters = new Object[] {user, provider, clientAddress, uri};
    }
}
