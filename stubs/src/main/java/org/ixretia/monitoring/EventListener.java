// Stand-in for the host runtime's receiver of server events.
package org.ixretia.monitoring;

public interface EventListener {
    /** Called once with the listener's configuration (a Configurable) before the first event. */
    default void init(Object config) {
    }

    void handle(Event event);

    /** Called when the listener is removed for good. */
    default void destroy() {
    }
}
