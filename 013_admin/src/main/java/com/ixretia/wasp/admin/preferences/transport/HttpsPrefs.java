/*
 * Reuses HttpPrefs for the HTTPS client transport and adds no values of its own. Both constructors
 * forward a TaggedStructure or an HttpsClientConfig to HttpPrefs, and either may throw
 * PreferencesException.
 */
package com.ixretia.wasp.admin.preferences.transport;

import org.garnetor.transport.config.HttpsClientConfig;
import org.ixretia.wasp.admin.preferences.PreferencesException;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;

/** Preferences of the HTTPS client transport (the same values as HTTP). */
public class HttpsPrefs extends HttpPrefs {
    public HttpsPrefs(TaggedStructure prefs) throws PreferencesException {
        super(prefs);
    }

    public HttpsPrefs(String key, PrefsMetadata md, HttpsClientConfig config) throws PreferencesException {
        super(key, md, config);
    }
}
