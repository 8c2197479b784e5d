// Stand-in for the host runtime's event bus: listeners registered for an event type receive
// every event of that type that is fired.
package org.ixretia.monitoring;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventManager {
    private static final Map listeners = new HashMap();

    private EventManager() {
    }

    public static synchronized void addListener(String type, EventListener listener) {
        List list = (List) listeners.get(type);
        if (list == null)
            listeners.put(type, list = new ArrayList());
        if (!list.contains(listener))
            list.add(listener);
    }

    public static synchronized void removeListener(String type, EventListener listener) {
        List list = (List) listeners.get(type);
        if (list != null)
            list.remove(listener);
    }

    /** The listeners of that type, or null when there is none. */
    public static synchronized EventListener[] getListeners(String type) {
        List list = (List) listeners.get(type);
        return list == null || list.isEmpty() ? null : (EventListener[]) list.toArray(new EventListener[0]);
    }

    /** Forgets every listener (the server's shutdown). */
    public static synchronized void clear() {
        listeners.clear();
    }

    public static void fireEvent(Event event) {
        EventListener[] list = getListeners(event.getType());
        if (list == null)
            return;
        for (int i = 0; i < list.length; i++)
            list[i].handle(event);
    }
}
