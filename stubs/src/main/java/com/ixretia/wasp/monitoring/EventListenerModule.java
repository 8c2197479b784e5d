// Stand-in for the host runtime's monitoring framework: the module that starts the configured
// event listeners. For each section <eventListener> it makes the class named, calls its
// init(section) and adds it for each of its event types; destroy removes and destroys them.
package com.ixretia.wasp.monitoring;

import com.ixretia.wasp.monitoring.config.EventListenerConfig;
import java.util.ArrayList;
import java.util.List;
import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.garnetor.wasp.Module;
import org.garnetor.wasp.WaspInternalException;
import org.ixretia.monitoring.EventListener;
import org.ixretia.monitoring.EventManager;

public class EventListenerModule implements Module {
    private final List<Object[]> started = new ArrayList<>();

    public void load(Configurable config) {
    }

    public void init() throws WaspInternalException {
        for (Configurable c : Configurator.getTopEntries("eventListener")) {
            EventListenerConfig cfg = (EventListenerConfig) c.narrow(EventListenerConfig.class);
            EventListener listener;
            try {
                listener = (EventListener) Class.forName(cfg.getClassName()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new WaspInternalException(e);
            }
            listener.init(c);
            String types = cfg.getEventTypes() == null ? "" : cfg.getEventTypes().trim();
            String[] list = types.length() == 0 ? new String[0] : types.split("[\\s,]+");
            for (String type : list)
                EventManager.addListener(type, listener);
            started.add(new Object[] {listener, list});
        }
    }

    public void destroy() {
        for (Object[] s : started) {
            for (String type : (String[]) s[1])
                EventManager.removeListener(type, (EventListener) s[0]);
            ((EventListener) s[0]).destroy();
        }
        started.clear();
    }
}
