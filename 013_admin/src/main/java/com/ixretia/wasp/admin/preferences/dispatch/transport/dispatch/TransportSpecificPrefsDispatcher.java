/*
 * Interface for a handler of particular transports. handlesTransport decides from the metadata
 * whether this handler applies. get writes that transport's preferences into a result structure
 * and returns it. set reads them from a structure, and setTransportPrefs applies a TransportPrefs
 * that is already decoded.
 */
package com.ixretia.wasp.admin.preferences.dispatch.transport.dispatch;

import com.ixretia.wasp.admin.preferences.transport.TransportPrefs;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.preferences.PreferencesException;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;

/** Reads and writes the preferences of the transports it handles. */
public interface TransportSpecificPrefsDispatcher extends Cloneable {
    boolean handlesTransport(PrefsMetadata md);

    TaggedStructure get(TaggedStructure result, PrefsMetadata md) throws PreferencesException;

    void set(TaggedStructure prefs, PrefsMetadata md) throws AdminServiceException;

    void setTransportPrefs(TransportPrefs prefs, PrefsMetadata md) throws AdminServiceException;
}
