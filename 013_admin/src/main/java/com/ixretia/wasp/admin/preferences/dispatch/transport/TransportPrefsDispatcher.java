/*
 * Collects and applies transport settings as a tagged list with one tagged structure per
 * transport. init loads a fixed set of transport-specific dispatcher classes by name into
 * dispatchers, dropping any that fail to load, and creates the ConfigurationHelper. init must run
 * before getServerPreferences or setServerPreferences, because both use those fields; destroy
 * clears them. Reading tests each transport metadata from the helper against every loaded class.
 * Writing instead loads the class named inside each incoming entry and finds the metadata by
 * transport name.
 */
package com.ixretia.wasp.admin.preferences.dispatch.transport;

import com.garnetor.debug.Category;
import com.ixretia.wasp.admin.preferences.ConfigurationHelper;
import com.ixretia.wasp.admin.preferences.dispatch.PrefsDispatcher;
import com.ixretia.wasp.admin.preferences.dispatch.transport.dispatch.TransportSpecificPrefsDispatcher;
import com.ixretia.wasp.admin.preferences.transport.TransportPrefs;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.garnetor.webservice.server.WebServiceContext;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.ServerPreferences;
import org.ixretia.wasp.admin.preferences.TaggedList;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.admin.preferences.TaggedValue;
import org.ixretia.wasp.admin.preferences.TaggedValueTempl;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;

/**
 * Dispatches transport preferences.
 */
public class TransportPrefsDispatcher implements PrefsDispatcher {

    private static final Category cat = Category.getCategory("com.ixretia.wasp.admin.preferences.dispatch.transport.TransportPrefsDispatcher");

    /**
     * Holds Class objects, not dispatcher instances, and getServerPreferences creates a new
     * instance for each metadata item, so no dispatcher state carries over between transports.
     */
    protected Set dispatchers;
    protected ConfigurationHelper confHelper;

    /**
     * Key of the outer list, written by getServerPreferences and read back by
     * setServerPreferences.
     */
    public static final TaggedValueTempl tvTRANSPORTS = new TaggedValueTempl("transportsPrefs", 1, "Transports Preferences");

    /**
     * Tag of each list entry; the value of each entry is one transport's structure.
     */
    public static final TaggedValueTempl tvTRANSPORT = new TaggedValueTempl("transportPrefs", 0, "Transport Preferences");


    //PrefsDispatcher implementation
    public TaggedStructure getServerPreferences(TaggedStructure what) throws AdminServiceException {

        // A null argument gets a new structure, and a supplied one is emptied first, so keys from
        // an earlier use do not remain beside the new list.
        if (what == null) {
            what = new TaggedStructure();
        } else {
            what.getMap().clear();
        }
        TaggedList transportsPrefs = new TaggedList();

        // The elements are PrefsMetadata objects rather than strings, as the cast below requires.
        Set mds = confHelper.getTransportNames();

        //cycle through transports and put prefs in list
        Iterator it = mds.iterator();
        while (it.hasNext()) {
            PrefsMetadata md = (PrefsMetadata) it.next();
            //for every prefs metadata - find a suitable dispatcher
            //and get preferences

            Iterator id = dispatchers.iterator();
            while (id.hasNext()) {
                try {
                    // Any exception from creating the instance, the cast, the match test or
                    // reading the settings skips only this class for this transport, and the loop
                    // goes on with the next class.
                    TransportSpecificPrefsDispatcher disp = (TransportSpecificPrefsDispatcher) ((Class) id.next()).newInstance();
                    // Every class that accepts the metadata adds its own entry. A transport
                    // accepted by two classes therefore appears twice, and one accepted by none
                    // produces no entry.
                    if (disp.handlesTransport(md)) {
                        transportsPrefs.add(tvTRANSPORT, disp.get(new TaggedStructure(), md));
                    }
                } catch (Exception e) {
                }
            }

        }
        // The list is written even when it is empty, so the key is present after any successful
        // call.
        what.writeValue(tvTRANSPORTS, transportsPrefs);

        return what;
    }

    public TaggedStructure setServerPreferences(TaggedStructure prefs) throws AdminServiceException {

        TaggedList transportsPrefs = (TaggedList) prefs.readValue(tvTRANSPORTS);
        TaggedValue item;
        TaggedStructure transportPrefs;
        String transportName;
        String dispatcherClass;
        //cycle through transports and apply prefs of each one
        Iterator it = transportsPrefs.getList().iterator();
        while (it.hasNext()) {
            item = (TaggedValue) it.next();
            transportPrefs = (TaggedStructure) item.getValue(tvTRANSPORT);
            // The name selects the metadata below. The class name decides which dispatcher applies
            // the entry, and that class is loaded directly rather than taken from dispatchers.
            transportName = (String)transportPrefs.readValue(TransportPrefs.tvNAME);
            dispatcherClass = (String)transportPrefs.readValue(TransportPrefs.tvDISPATCHER_CLASS);
            {
                try {

                TransportSpecificPrefsDispatcher disp = (TransportSpecificPrefsDispatcher) Class.forName(dispatcherClass).newInstance();

                PrefsMetadata md;

                // Metadata is matched by exact name, and only the first match is applied; an entry
                // with no matching name is passed over without error.
                Set mds = confHelper.getTransportNames();
                Iterator itmd = mds.iterator();
                while (itmd.hasNext()) {
                    md = (PrefsMetadata)itmd.next();
                    if ( md.name.equals(transportName) ) {
                        disp.set(transportPrefs, md);
                        break;
                    }
                }

                } catch (AdminServiceException e) {
                    throw e;
                } catch (Exception e) {
                    throw new AdminServiceException("Transport preferences could not be applied for " + transportName, e);
                }
            }
        }

        // The input structure is not returned. The same success text is written whenever no
        // exception escaped, even if some entries were skipped.
        prefs = new TaggedStructure();
        prefs.writeValue(ServerPreferences.tvRESULT_OK, "Transport Preferences was applied.");
        return prefs;
    }

    public void init(WebServiceContext serviceContext) {
        confHelper = new ConfigurationHelper();

        // A new set on each call, so running init again rebuilds the collection instead of adding
        // to it.
        dispatchers = new HashSet();
        String[] dispClasses = new String[] {
            "com.ixretia.wasp.admin.preferences.dispatch.transport.dispatch.HttpPrefsDispatcher",
            "com.ixretia.wasp.admin.preferences.dispatch.transport.dispatch.HttpsPrefsDispatcher",
            "com.ixretia.wasp.admin.preferences.dispatch.transport.dispatch.JMSClientPrefsDispatcher",
            "com.ixretia.wasp.admin.preferences.dispatch.transport.dispatch.JMSServerPrefsDispatcher",
            "com.ixretia.wasp.admin.preferences.dispatch.transport.dispatch.JettyPrefsDispatcher",
            "com.ixretia.wasp.admin.preferences.dispatch.transport.dispatch.JettysPrefsDispatcher",
        };

        //try to load the specific dispatcher classes, skipping unavailable ones
        for (int i = 0; i < dispClasses.length; i++) {
            try {
                // A class that cannot be loaded is left out, so getServerPreferences produces no
                // entries from it.
                Class clazz = Class.forName(dispClasses[i]);
                dispatchers.add(clazz);
            } catch (Exception e) {
            }
        }

    }

    /**
     * After this, both preference methods need init to run again, since they dereference these
     * fields.
     */
    public void destroy() {
        confHelper = null;
        dispatchers = null;
    }
}
