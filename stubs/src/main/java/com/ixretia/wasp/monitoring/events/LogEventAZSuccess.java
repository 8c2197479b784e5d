// Stand-in for the host runtime's event "a permission was granted" (principal, permission).
package com.ixretia.wasp.monitoring.events;

public class LogEventAZSuccess extends WaspLogEvent {
    public static final String TYPE = "WSP5003";

    public LogEventAZSuccess(String principal, String permission) {
        super(TYPE);
        setSubsystem("security");
        eventParameters.put("principal", principal);
        eventParameters.put("permission", permission);
        messageParameters = new Object[] {principal, permission};
    }
}
