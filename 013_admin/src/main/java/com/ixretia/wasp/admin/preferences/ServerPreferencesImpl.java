/*
 * Serves get and set requests for server preferences. Each request carries a type key, and its
 * nested preferences are handed to the dispatcher registered for that type. The dispatcher
 * repository is created in init and released in destroy, so requests work only between those two
 * calls. One instance is kept in a static field: the constructor records itself there, and
 * getInstance returns it or, when none exists yet, creates one under a lock on the class object.
 */
package com.ixretia.wasp.admin.preferences;

import com.garnetor.debug.Category;
import com.ixretia.wasp.admin.preferences.dispatch.PrefsDispatcher;
import com.ixretia.wasp.admin.preferences.dispatch.PrefsDispatcherRepository;

import org.garnetor.webservice.server.Initializable;
import org.garnetor.webservice.server.WebServiceContext;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.ServerPreferences;
import org.ixretia.wasp.admin.preferences.TaggedStructure;

public class ServerPreferencesImpl implements ServerPreferences, Initializable {

    static private final Category cat = Category.getCategory("com.ixretia.wasp.admin.preferences.ServerPreferencesImpl");

    private static ServerPreferencesImpl instance = null;

    protected PrefsDispatcherRepository dispatchers;

    protected ServerPreferencesImpl() throws AdminServiceException {
        instance = this;
    }

    public static ServerPreferencesImpl getInstance() {
        // The lock is the class object, loaded through loadClass and cached. Because the
        // constructor stores itself in instance, concurrent callers of getInstance create at most
        // one instance.
        synchronized (serverPreferencesImplClass == null ? (serverPreferencesImplClass = loadClass("com.ixretia.wasp.admin.preferences.ServerPreferencesImpl")) : serverPreferencesImplClass) {
            try {
                if (instance == null) {
                    return new ServerPreferencesImpl();
                } else {
                    return instance;
                }
            } catch (AdminServiceException e) {
                cat.error("Unable to create instance of " + (serverPreferencesImplClass == null ? (serverPreferencesImplClass = loadClass("com.ixretia.wasp.admin.preferences.ServerPreferencesImpl")) : serverPreferencesImplClass).getName(), e);
            }
            // Reached only when construction throws, after the error has been logged.
            return null;
        }
    }


    /**
     * Returns the TaggedStructure with the preferences supplied by the dispatcher for the requested type.
     */
    public TaggedStructure getServerPreferences(TaggedStructure what) throws AdminServiceException {
        String type = (String) what.readValue(ServerPreferences.tvPREFERENCES_TYPE);

        // An unknown type yields a null dispatcher, which is reported as an admin error.
        PrefsDispatcher dispatcher = dispatchers.getDispatcher(type);
        if (dispatcher == null) {
            throw new AdminServiceException("No preferences dispatcher for type: " + type);
        }

        TaggedStructure prefs;
        // A missing nested structure and a stored null both become an empty TaggedStructure, so
        // the dispatcher always receives a non-null input.
        if (what.contains(ServerPreferences.tvPREFERENCES)) {
            prefs = (TaggedStructure) what.readValue(ServerPreferences.tvPREFERENCES);
        } else {
            prefs = new TaggedStructure();
        }

        if (prefs == null) {
            prefs = new TaggedStructure();
        }

        prefs = dispatcher.getServerPreferences(prefs);

        // The dispatcher's result replaces the nested preferences in the request, and that same
        // request object is returned to the caller.
        what.writeValue(ServerPreferences.tvPREFERENCES, prefs);

        return what;
    }


    /**
     * Sets preferences through the dispatcher for the given type.
     */
    public TaggedStructure setServerPreferences(TaggedStructure prefs) throws AdminServiceException {

        String type = (String) prefs.readValue(ServerPreferences.tvPREFERENCES_TYPE);

        PrefsDispatcher dispatcher = dispatchers.getDispatcher(type);
        if (dispatcher == null) {
            throw new AdminServiceException("No preferences dispatcher for type: " + type);
        }

        TaggedStructure tmp;
        if (prefs.contains(ServerPreferences.tvPREFERENCES)) {
            tmp = (TaggedStructure) prefs.readValue(ServerPreferences.tvPREFERENCES);
        } else {
            tmp = new TaggedStructure();
        }

        if (tmp == null) {
            tmp = new TaggedStructure();
        }

        // Unlike the getter, this returns the dispatcher's result directly instead of writing it
        // back into the request.
        TaggedStructure result = dispatcher.setServerPreferences(tmp);

        return result;
    }

    public void init(WebServiceContext serviceContext) {
        dispatchers = new PrefsDispatcherRepository();
        dispatchers.init(serviceContext);
    }

    public void destroy() {
        dispatchers.destroy();
        // After the reference is dropped, init must run again before another request can be
        // served.
        dispatchers = null;        
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class serverPreferencesImplClass;
}
