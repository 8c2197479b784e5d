/*
 * Adds a started flag to the transport preferences, and the flag travels with the other values.
 * The structure constructor reads it after the superclass has read its values. toTaggedStructure
 * writes it after them.
 */
package com.ixretia.wasp.admin.preferences.transport;

import org.garnetor.transport.config.TransportConfig;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.admin.preferences.TaggedValueTempl;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;

/** Preferences of a server transport: those of a transport plus whether it is started. */
public abstract class ServerTransportPrefs extends TransportPrefs {
    /**
     * This one template is used both to read and to write the started value.
     */
    public static final TaggedValueTempl tvSTATE = new TaggedValueTempl("started", 2, "Started", true);

    private boolean state;

    public ServerTransportPrefs() {
    }

    public ServerTransportPrefs(TaggedStructure prefs) {
        super(prefs);
        Boolean s = (Boolean) prefs.readValue(tvSTATE);
        // A started value that is missing or null reads as false.
        state = s != null && s.booleanValue();
    }

    public ServerTransportPrefs(String key, PrefsMetadata md, TransportConfig config, boolean started) {
        super(key, md, config);
        state = started;
    }

    public ServerTransportPrefs(String key, String name, String className, String classSpace, boolean started) {
        super(key, name, className, classSpace);
        state = started;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean started) {
        state = started;
    }

    public TaggedStructure toTaggedStructure(TaggedStructure prefs) {
        // The superclass writes the common transport values first, and the state is then added to
        // the structure it returns.
        prefs = super.toTaggedStructure(prefs);
        prefs.writeValue(tvSTATE, Boolean.valueOf(state));
        return prefs;
    }

    public boolean equals(Object o) {
        // Equality requires the superclass fields to match and the other object to be a
        // ServerTransportPrefs with the same state. The instanceof check guards the cast.
        return super.equals(o) && o instanceof ServerTransportPrefs && ((ServerTransportPrefs) o).state == state;
    }

    public int hashCode() {
        // The state is left out of the hash. This is allowed because objects that are equal still
        // hash the same.
        return super.hashCode();
    }
}
