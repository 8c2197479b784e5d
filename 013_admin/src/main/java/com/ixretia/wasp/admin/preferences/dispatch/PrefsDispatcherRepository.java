/*
 * Keeps the preference dispatchers keyed by preference type. On init a map is filled with type
 * keys and dispatcher class names. Each class is then instantiated and initialized, and its
 * entry's value is swapped for the instance. Entries that fail are logged and removed, so lookups
 * for them return null just like unknown keys. destroy calls destroy on every remaining dispatcher
 * and drops the map.
 */
package com.ixretia.wasp.admin.preferences.dispatch;

import com.garnetor.debug.Category;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.garnetor.config.Configurable;
import org.garnetor.webservice.server.Initializable;
import org.garnetor.webservice.server.WebServiceContext;

public class PrefsDispatcherRepository implements Initializable {

    static private final Category cat = Category.getCategory("com.ixretia.wasp.admin.preferences.dispatch.PrefsDispatcherRepository");


    /**
     * Map with keys and impl class names; the names are replaced by dispatcher instances on init.
     */
    protected Map mapping;

    /**
     * Registers the predefined type keys and their dispatcher class names. Can be overriden in descendant.
     */
    protected void init(Map mapping) {
        mapping.put("ixretia.general", "com.ixretia.wasp.admin.preferences.dispatch.general.GeneralPrefsDispatcher");
        mapping.put("ixretia.security", "com.ixretia.wasp.admin.preferences.dispatch.security.SecurityPrefsDispatcher");
        mapping.put("ixretia.transport", "com.ixretia.wasp.admin.preferences.dispatch.transport.TransportPrefsDispatcher");
    }

    /**
     * Empty hook that runs after the default keys are registered, so a subclass can add or replace
     * entries using the service configuration.
     */
    public void init(Configurable conf, Map mapping) {
    }

    public synchronized PrefsDispatcher getDispatcher(String key) {
        return (PrefsDispatcher) mapping.get(key);
    }

    /**
     * Initializes repository of dispatchers.
     */
    public void init(WebServiceContext serviceContext) {
        mapping = new HashMap();
        this.init(mapping);
        this.init(serviceContext.getServiceConfigurable(), mapping);

        Iterator items = mapping.entrySet().iterator();
        while (items.hasNext()) {
            Map.Entry item = (Map.Entry) items.next();
            String className = (String) item.getValue();
            try {
                PrefsDispatcher tmp = (PrefsDispatcher) Class.forName(className).newInstance();
                tmp.init(serviceContext);
                // The map is changed through the entry and the iterator, not through mapping
                // itself. This keeps the iteration valid and avoids a
                // ConcurrentModificationException.
                item.setValue(tmp);
            } catch (Exception e) {
                cat.error("Unable to get dispatcher for " + className, e);
                items.remove();
            }
        }
    }

    public void destroy() {
        Iterator items = mapping.entrySet().iterator();
        while (items.hasNext()) {
            Map.Entry item = (Map.Entry) items.next();
            PrefsDispatcher tmp = (PrefsDispatcher) item.getValue();
            tmp.destroy();
        }
        mapping = null;
    }
}
