/*
 * Base for 4.0 security preference sets that keeps the 4.0 admin service reference, the view
 * interface and metadata built once in the constructor.
 */
package com.ixretia.wasp.admin.bc.preference;

import com.ixretia.wasp.admin.AdminService;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;

/** A security preference set of a 4.0 server (section "securityPreferences"/"main"). */
public abstract class WASP40SecurityPreference extends WASP40ServerPreference {
    protected PrefsMetadata pmd;
    protected AdminService refWASP40;
    protected Class metadataiface;

    protected WASP40SecurityPreference(AdminService refWASP40, String name, Class metadataiface) {
        this.refWASP40 = refWASP40;
        this.metadataiface = metadataiface;
        // Every security set uses section "securityPreferences" with key "main"; only the name and
        // interface class name differ.
        pmd = new PrefsMetadata(name, "securityPreferences", "main", metadataiface.getName());
    }

    public PrefsMetadata getWASP45PrefsMetada() {
        return pmd;
    }
}
