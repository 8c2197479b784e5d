/*
 * Reads and writes the settings of HTTPS client transports, reusing the configuration lookup
 * inherited from HttpPrefsDispatcher. get wraps the transport's HttpsClientConfig in HttpsPrefs
 * together with this class's name and serializes the result. set parses a tagged structure into
 * HttpsPrefs, copies its timeout and proxy fields onto the configuration, and then stores the
 * configuration through confHelper.
 */
package com.ixretia.wasp.admin.preferences.dispatch.transport.dispatch;

import com.ixretia.wasp.admin.preferences.transport.HttpsPrefs;
import com.ixretia.wasp.admin.preferences.transport.TransportPrefs;

import org.garnetor.transport.config.HttpsClientConfig;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.preferences.PreferencesException;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;

/**
 * Dispatches HttpsPrefs to configuration
 */
public class HttpsPrefsDispatcher extends HttpPrefsDispatcher {

    //TransportSpecificPrefsDispatcher implementation
    public boolean handlesTransport(PrefsMetadata md) {
        boolean bHandles = false;
        //return true if transport is https client
         if (  ( md.name.startsWith("TransportHTTPSClient")) ) {
             bHandles = true;
         }
        return bHandles;
    }

    public void setTransportPrefs(TransportPrefs tPrefs, PrefsMetadata md) throws AdminServiceException {
        HttpsPrefs http = (HttpsPrefs) tPrefs;

        HttpsClientConfig conf = (HttpsClientConfig) getConfiguration(md);
        
        Integer tmp;
        String tmpS;

        // Timeout and proxy port are written only when supplied, so a missing value keeps the
        // configuration's current one.
        if ((tmp = http.getDefaultTimeout()) != null) {
            conf.setDefaultTimeout(tmp);
        }

        if ((tmp = http.getProxyPort()) != null) {
            conf.setProxyPort(tmp);
        }

        // Proxy host and non-proxy hosts are copied even when they are null.
        tmpS = http.getProxyHost();
        conf.setProxyHost(tmpS);

        tmpS = http.getNonProxyHosts();
        conf.setNonProxyHosts(tmpS);

        confHelper.setPreference(conf);
    }

    public void set(TaggedStructure prefs, PrefsMetadata md) throws AdminServiceException {
        HttpsPrefs https = new HttpsPrefs(prefs);
        setTransportPrefs(https, md);
    }

    public TaggedStructure get(TaggedStructure result, PrefsMetadata md) throws PreferencesException {
        // getClass().getName() gives the runtime class, so a subclass would record its own name
        // here.
        HttpsPrefs https = new HttpsPrefs(getClass().getName(), md, (HttpsClientConfig) getConfiguration(md));
        return https.toTaggedStructure(result);
    }
}
