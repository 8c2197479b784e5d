/*
 * Reads and writes server preferences on the older AdminService through TaggedStructure requests
 * keyed by a preferences type string. Each write builds a request holding the type and a nested
 * preferences structure that contains the section, and each read sends just the type and unwraps
 * the reply through the same keys. Transport reads either map every entry's dispatcher class name
 * to a matching transport wrapper, or return the raw entry that a given wrapper recognizes.
 */
package com.ixretia.wasp.admin.bc;

import com.garnetor.debug.Category;
import com.ixretia.wasp.admin.AdminService;
import com.ixretia.wasp.admin.bc.preference.WASP40HttpClientTransport;
import com.ixretia.wasp.admin.bc.preference.WASP40HttpServerTransport;
import com.ixretia.wasp.admin.bc.preference.WASP40HttpsClientTransport;
import com.ixretia.wasp.admin.bc.preference.WASP40HttpsServerTransport;
import com.ixretia.wasp.admin.bc.preference.WASP40JMSClientTransport;
import com.ixretia.wasp.admin.bc.preference.WASP40JMSServerTransport;
import com.ixretia.wasp.admin.bc.preference.WASP40TransportPreference;
import com.ixretia.wasp.admin.preferences.dispatch.general.GeneralPrefsDispatcher;
import com.ixretia.wasp.admin.preferences.dispatch.security.SecurityPrefsDispatcher;
import com.ixretia.wasp.admin.preferences.dispatch.transport.TransportPrefsDispatcher;
import com.ixretia.wasp.admin.preferences.general.GeneralPrefs;
import com.ixretia.wasp.admin.preferences.security.SecurityPrefs;
import com.ixretia.wasp.admin.preferences.transport.TransportPrefs;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.ServerPreferences;
import org.ixretia.wasp.admin.preferences.TaggedList;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.admin.preferences.TaggedValue;

public class ConfigurationHelper {

    protected static Category cat = Category.getCategory(ConfigurationHelper.class.getName());

    /**
     * Request shape is {type: "ixretia.general", preferences: {general: prefs}}; the service's
     * reply is returned untouched.
     */
    public static TaggedStructure setGeneralPrefs(AdminService service, GeneralPrefs prefs) throws AdminServiceException {
        TaggedStructure what = new TaggedStructure();
        what.writeValue(ServerPreferences.tvPREFERENCES_TYPE, "ixretia.general");
        TaggedStructure tmp = new TaggedStructure();
        what.writeValue(ServerPreferences.tvPREFERENCES, tmp);
        tmp.writeValue(GeneralPrefsDispatcher.tvGENERAL, prefs.toTaggedStructure(new TaggedStructure()));
        return service.setServerPreferences(what);
    }

    /**
     * Same request shape as setGeneralPrefs, with the security type and key.
     */
    public static TaggedStructure setSecurityPrefs(AdminService service, SecurityPrefs prefs) throws AdminServiceException {
        TaggedStructure what = new TaggedStructure();
        what.writeValue(ServerPreferences.tvPREFERENCES_TYPE, "ixretia.security");
        TaggedStructure tmp = new TaggedStructure();
        what.writeValue(ServerPreferences.tvPREFERENCES, tmp);
        tmp.writeValue(SecurityPrefsDispatcher.tvSECURITY, prefs.toTaggedStructure(new TaggedStructure()));
        return service.setServerPreferences(what);
    }

    /**
     * Each element must be a TransportPrefs or the cast throws; list order follows the set's
     * iteration order, and an empty set sends an empty transports list.
     */
    public static TaggedStructure setTransportsPrefs(AdminService service, Set prefs) throws AdminServiceException {
        Iterator it = prefs.iterator();

        TaggedStructure what = new TaggedStructure();
        what.writeValue(ServerPreferences.tvPREFERENCES_TYPE, "ixretia.transport");
        TaggedStructure preferences = new TaggedStructure();
        what.writeValue(ServerPreferences.tvPREFERENCES, preferences);
        TaggedList list = new TaggedList();
        preferences.writeValue(TransportPrefsDispatcher.tvTRANSPORTS, list);
        while (it.hasNext()) {
            TransportPrefs tp = (TransportPrefs)it.next();
            list.add(TransportPrefsDispatcher.tvTRANSPORT, tp.toTaggedStructure(new TaggedStructure()));
        }
        return service.setServerPreferences(what);
    }

    /**
     * Sends a request carrying only this one transport entry in the transports list.
     */
    public static TaggedStructure setTransportPref(AdminService service, TransportPrefs pref) throws AdminServiceException {
        HashSet set = new HashSet();
        set.add(pref);
        return setTransportsPrefs(service, set);
    }

    /**
     * The casts assume the reply holds a preferences structure with a general structure inside it;
     * a different reply shape fails with a ClassCastException.
     */
    public static GeneralPrefs getGeneralPrefs(AdminService service) throws AdminServiceException {
        TaggedStructure what = new TaggedStructure();
        what.writeValue(ServerPreferences.tvPREFERENCES_TYPE, "ixretia.general");
        what = service.getServerPreferences(what);
        what = (TaggedStructure)what.readValue(ServerPreferences.tvPREFERENCES);
        what = (TaggedStructure)what.readValue(GeneralPrefsDispatcher.tvGENERAL);

        return new GeneralPrefs(what);
    }

    /**
     * Same unwrapping as getGeneralPrefs, through the security key.
     */
    public static SecurityPrefs getSecurityPrefs(AdminService service) throws AdminServiceException {
        TaggedStructure what = new TaggedStructure();
        what.writeValue(ServerPreferences.tvPREFERENCES_TYPE, "ixretia.security");
        what = service.getServerPreferences(what);
        what = (TaggedStructure)what.readValue(ServerPreferences.tvPREFERENCES);
        what = (TaggedStructure)what.readValue(SecurityPrefsDispatcher.tvSECURITY);

        return new SecurityPrefs(what);
    }

    /**
     * Builds one wrapper per recognized transport entry; the dispatcher class must be present,
     * since equals is called on it, and duplicates collapse according to the wrappers' equality in
     * the HashSet.
     */
    public static Set getTransportsPrefsList(AdminService service) throws AdminServiceException {
        TaggedStructure what = new TaggedStructure();
        what.writeValue(ServerPreferences.tvPREFERENCES_TYPE, "ixretia.transport");
        what = service.getServerPreferences(what);
        what = (TaggedStructure)what.readValue(ServerPreferences.tvPREFERENCES);
        TaggedList list = (TaggedList)what.readValue(TransportPrefsDispatcher.tvTRANSPORTS);
        Iterator it = list.getList().iterator();

        Set result = new HashSet();
        while (it.hasNext()) {
            TaggedValue value = (TaggedValue)it.next();
            what = (TaggedStructure)value.getValue(TransportPrefsDispatcher.tvTRANSPORT);

            String transportName = (String)what.readValue(TransportPrefs.tvNAME);
            String key = (String)what.readValue(TransportPrefs.tvDISPATCHER_CLASS);

            WASP40TransportPreference prefs = null;

            // Plain HTTP and HTTPS dispatchers map to client wrappers, the Jetty ones to server
            // wrappers, and the JMS ones to the JMS server or client wrapper.
            if (key.equals("com.ixretia.wasp.admin.preferences.dispatch.transport.dispatch.HttpPrefsDispatcher")) {
                prefs = new WASP40HttpClientTransport(service, what);
            } else if (key.equals("com.ixretia.wasp.admin.preferences.dispatch.transport.dispatch.JettyPrefsDispatcher")) {
                prefs = new WASP40HttpServerTransport(service, what);
            } else if (key.equals("com.ixretia.wasp.admin.preferences.dispatch.transport.dispatch.HttpsPrefsDispatcher")) {
                prefs = new WASP40HttpsClientTransport(service, what);
            } else if (key.equals("com.ixretia.wasp.admin.preferences.dispatch.transport.dispatch.JettysPrefsDispatcher")) {
                prefs = new WASP40HttpsServerTransport(service, what);
            } else if (key.equals("com.ixretia.wasp.admin.preferences.dispatch.transport.dispatch.JMSServerPrefsDispatcher")) {
                prefs = new WASP40JMSServerTransport(service, what);
            } else if (key.equals("com.ixretia.wasp.admin.preferences.dispatch.transport.dispatch.JMSClientPrefsDispatcher")) {
                prefs = new WASP40JMSClientTransport(service, what);
            }

            // Entries whose dispatcher matches none of the six names are skipped without error.
            if (prefs != null) {
                result.add(prefs);
            }
        }

        return result;
    }

    /**
     * Fetches all transports and returns the first entry for which whatPref.isKnown accepts its
     * name and dispatcher class, so if several match, the earlier one in the reply wins.
     */
    public static TaggedStructure getTransportPref(AdminService service, WASP40TransportPreference whatPref) throws AdminServiceException {
        TaggedStructure what = new TaggedStructure();
        what.writeValue(ServerPreferences.tvPREFERENCES_TYPE, "ixretia.transport");
        what = service.getServerPreferences(what);
        what = (TaggedStructure)what.readValue(ServerPreferences.tvPREFERENCES);
        TaggedList list = (TaggedList)what.readValue(TransportPrefsDispatcher.tvTRANSPORTS);
        Iterator it = list.getList().iterator();
        while (it.hasNext()) {
            TaggedValue value = (TaggedValue)it.next();
            what = (TaggedStructure)value.getValue(TransportPrefsDispatcher.tvTRANSPORT);

            String transportName = (String)what.readValue(TransportPrefs.tvNAME);
            String key = (String)what.readValue(TransportPrefs.tvDISPATCHER_CLASS);

            if (whatPref.isKnown(transportName, key)) {
                return what;
            }
        }
        // Reached when no entry matches; the message gives the wrapper's metadata name and
        // typeSpecific value.
        throw new AdminServiceException("there is not required preference on WASP40: "+
                whatPref.getWASP45PrefsMetada().name + ":" +
                whatPref.getWASP45PrefsMetada().typeSpecific);
    }

}
