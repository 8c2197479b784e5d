/*
 * Abstract base for client transport preferences that adds nothing to TransportPrefs. Each
 * constructor forwards to the matching superclass constructor: one builds from a TaggedStructure,
 * one from a key, metadata and a live config, and one from key, name, class and class space.
 */
package com.ixretia.wasp.admin.preferences.transport;

import org.garnetor.transport.config.TransportConfig;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;

/** Preferences of a client transport. */
public abstract class ClientTransportPrefs extends TransportPrefs {
    public ClientTransportPrefs() {
    }

    public ClientTransportPrefs(TaggedStructure prefs) {
        super(prefs);
    }

    public ClientTransportPrefs(String key, PrefsMetadata md, TransportConfig config) {
        super(key, md, config);
    }

    public ClientTransportPrefs(String key, String name, String className, String classSpace) {
        super(key, name, className, classSpace);
    }
}
