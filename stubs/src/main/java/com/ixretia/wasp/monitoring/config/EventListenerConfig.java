// Stand-in for the host runtime's monitoring framework: the configuration view of one event
// listener (section <eventListener name=".." className=".." eventTypes="WSP4001 WSP4002" ..>),
// which a listener's own configuration interface extends.
package com.ixretia.wasp.monitoring.config;

public interface EventListenerConfig {
    /** The class of the listener (an org.ixretia.monitoring.EventListener). */
    String getClassName();

    /** The event types it listens to, separated by spaces or commas. */
    String getEventTypes();
}
