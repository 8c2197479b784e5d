package com.ixretia.wasp.admin.bc.preference;

import com.ixretia.wasp.admin.AdminService;
import com.ixretia.wasp.admin.preferences.transport.TransportPrefs;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;

/**
 * A transport preference set of a 4.0 server, named by its transport name and the dispatcher
 * that handles it there; kind is "Client" or "Server".
 */
public abstract class WASP40TransportPreference extends WASP40ServerPreference {
    protected PrefsMetadata pmd;
    protected AdminService refWASP40;
    protected Class metadataiface;
    protected String transportName;
    protected String key;

    protected WASP40TransportPreference(AdminService refWASP40, TaggedStructure pref, String kind, Class metadataiface) {
        this.refWASP40 = refWASP40;
        this.metadataiface = metadataiface;
        transportName = (String) pref.readValue(TransportPrefs.tvNAME);
        key = (String) pref.readValue(TransportPrefs.tvDISPATCHER_CLASS);
        pmd = new PrefsMetadata("Transport" + transportName + kind, "transport", transportName, metadataiface.getName());
    }

    /** Whether a 4.0 transport entry with this name and dispatcher is the one this set shows. */
    public boolean isKnown(String name, String dispatcherKey) {
        return transportName != null && transportName.equals(name) && key != null && key.equals(dispatcherKey);
    }

    public PrefsMetadata getWASP45PrefsMetada() {
        return pmd;
    }
}
