// Stand-in for the host runtime's event "a permission was refused" (principal, reason).
package com.ixretia.wasp.monitoring.events;

public class LogEventAZFailed extends WaspLogEvent {
    public static final String TYPE = "WSP5004";

    public LogEventAZFailed(String principal, String reason) {
        super(TYPE);
        setSubsystem("security");
        eventParameters.put("principal", principal);
        eventParameters.put("reason", reason);
        messageParameters = new Object[] {principal, reason};
    }
}
