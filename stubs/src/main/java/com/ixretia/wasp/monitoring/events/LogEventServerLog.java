// Stand-in for the host runtime's event "a server component logged a message" (WSP4005), with
// its source, severity code (2000 error, 3000 warning, 4000 information), text and cause.
package com.ixretia.wasp.monitoring.events;

public class LogEventServerLog extends WaspLogEvent {
    public static final String TYPE = "WSP4005";

    public LogEventServerLog(String source, int code, String message, Throwable throwable) {
        super(TYPE);
        eventParameters.put("source", source);
        eventParameters.put("code", Integer.valueOf(code));
        eventParameters.put("message", message);
        if (throwable != null)
            eventParameters.put("throwable", throwable.toString());
        messageParameters = new Object[] {source, message};
    }
}
