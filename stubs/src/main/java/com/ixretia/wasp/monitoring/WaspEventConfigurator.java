// Stand-in for the host runtime's monitoring framework: finds the configuration of an event
// type in the server configuration.
package com.ixretia.wasp.monitoring;

import com.ixretia.wasp.monitoring.config.EventConfig;
import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;

public class WaspEventConfigurator {
    private static final WaspEventConfigurator INSTANCE = new WaspEventConfigurator();

    public static WaspEventConfigurator getInstance() {
        return INSTANCE;
    }

    /** The section <eventConfig name="eventType" ..>, or null when the type has none. */
    public EventConfig getEventConfig(String eventType) {
        Configurable c = Configurator.getConfigurable("eventConfig", eventType);
        return c == null ? null : (EventConfig) c.narrow(EventConfig.class);
    }
}
