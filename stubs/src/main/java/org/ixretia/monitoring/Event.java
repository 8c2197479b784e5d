// Stand-in for the host runtime's server event: a type code with named parameters and the
// parameters of its message.
package org.ixretia.monitoring;

import java.util.Map;

public class Event {
    protected String type;
    protected Map eventParameters;
    protected Object[] messageParameters = new Object[0];

    public Event(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public Map getEventParameters() {
        return eventParameters;
    }

    public Object[] getMessageParameters() {
        return messageParameters;
    }
}
