/*
 * Converts HTTP client transport preferences between TaggedStructure form and the transport's
 * HttpClientConfig, which it fetches through the inherited confHelper using the metadata's name.
 * set decodes a structure into HttpPrefs and passes it to setTransportPrefs, which copies the
 * values onto the config and hands the config back to confHelper. get builds HttpPrefs from the
 * current config and encodes it into the caller's result structure.
 */
package com.ixretia.wasp.admin.preferences.dispatch.transport.dispatch;

import com.ixretia.wasp.admin.preferences.transport.HttpPrefs;
import com.ixretia.wasp.admin.preferences.transport.TransportPrefs;
import org.garnetor.transport.config.HttpClientConfig;
import org.garnetor.transport.config.TransportConfig;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.preferences.PreferencesException;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;

/** Preferences of the HTTP client transport. */
public class HttpPrefsDispatcher extends TransportSpecificPrefsDispatcherImpl {
    public boolean handlesTransport(PrefsMetadata md) {
        // This is a prefix match, so any metadata name that begins with TransportHTTPClient is
        // handled here.
        return md.name.startsWith("TransportHTTPClient");
    }

    /** The configuration view of the transport the metadata names. */
    protected TransportConfig getConfiguration(PrefsMetadata md) {
        return confHelper.getTransportConfig(md.name);
    }

    public void setTransportPrefs(TransportPrefs tPrefs, PrefsMetadata md) throws AdminServiceException {
        HttpPrefs http = (HttpPrefs) tPrefs;
        // The cast assumes the metadata names an HTTP client transport. Any other config type
        // fails with ClassCastException.
        HttpClientConfig conf = (HttpClientConfig) getConfiguration(md);
        // Timeout and proxy port are overwritten only when given, so a null keeps the configured
        // value. Proxy host and non-proxy hosts below are copied even when they are null.
        if (http.getDefaultTimeout() != null)
            conf.setDefaultTimeout(http.getDefaultTimeout());
        if (http.getProxyPort() != null)
            conf.setProxyPort(http.getProxyPort());
        conf.setProxyHost(http.getProxyHost());
        conf.setNonProxyHosts(http.getNonProxyHosts());
        // Passes the edited config to confHelper to be stored as a preference.
        confHelper.setPreference(conf);
    }

    public void set(TaggedStructure prefs, PrefsMetadata md) throws AdminServiceException {
        setTransportPrefs(new HttpPrefs(prefs), md);
    }

    public TaggedStructure get(TaggedStructure result, PrefsMetadata md) throws PreferencesException {
        // The dispatcher's own class name becomes the key of the preferences it returns.
        return new HttpPrefs(getClass().getName(), md, (HttpClientConfig) getConfiguration(md)).toTaggedStructure(result);
    }
}
