// Stand-in for the host runtime's monitoring framework: the configuration view of one event
// type (section <eventConfig name="TYPE" trapName=".."/>).
package com.ixretia.wasp.monitoring.config;

public interface EventConfig {
    /** The name of the SNMP trap this event type is sent as; null or empty for none. */
    String getTrapName();
}
