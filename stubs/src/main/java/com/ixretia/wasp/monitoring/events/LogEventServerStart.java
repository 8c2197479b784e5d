// Stand-in for the host runtime's event "the server has started" (WSP4001), from the server's
// core subsystem.
package com.ixretia.wasp.monitoring.events;

public class LogEventServerStart extends WaspLogEvent {
    public static final String TYPE = "WSP4001";

    public LogEventServerStart() {
        super(TYPE);
        setSubsystem("core");
    }
}
