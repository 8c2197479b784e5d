// Stand-in for the host runtime's server event that is also logged, with the subsystem it
// comes from.
package com.ixretia.wasp.monitoring.events;

import java.util.HashMap;
import org.ixretia.monitoring.Event;

public class WaspLogEvent extends Event {
    protected String subsystem;

    /** The text of the log message, a MessageFormat pattern over the message parameters. */
    protected String message;

    public WaspLogEvent(String type) {
        super(type);
        eventParameters = new HashMap();
    }

    public String getSubsystem() {
        return subsystem;
    }

    public void setSubsystem(String subsystem) {
        this.subsystem = subsystem;
        eventParameters.put("subsystem", subsystem);
    }

    /** The log message with its parameters filled in (the type when there is no text). */
    public String getMessageText() {
        if (message == null)
            return getType();
        return java.text.MessageFormat.format(message, messageParameters);
    }
}
