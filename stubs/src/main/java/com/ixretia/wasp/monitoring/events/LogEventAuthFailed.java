// Stand-in for the host runtime's event "authentication of a caller failed" (user, security
// provider, client address, request address and, when known, the cause).
package com.ixretia.wasp.monitoring.events;

public class LogEventAuthFailed extends WaspLogEvent {
    public static final String TYPE = "WSP5001";

    public LogEventAuthFailed(String user, String provider, String clientAddress, String uri) {
        this(user, provider, clientAddress, uri, null);
    }

    public LogEventAuthFailed(String user, String provider, String clientAddress, String uri, Throwable cause) {
        super(TYPE);
        setSubsystem("security");
        eventParameters.put("user", user);
        eventParameters.put("provider", provider);
        eventParameters.put("clientAddress", clientAddress);
        eventParameters.put("uri", uri);
        if (cause != null)
            eventParameters.put("cause", cause);
        messageParameters = new Object[] {user, provider, clientAddress, uri, cause == null ? "" : cause.toString()};
    }

    public String getProviderName() {
        return (String) eventParameters.get("provider");
    }

    public String getClientIP() {
        return (String) eventParameters.get("clientAddress");
    }
}
