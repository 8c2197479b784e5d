package org.ixretia.wasp.mgmt;

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.w3c.dom.Element;

/** Server preferences of the management API: named preference sets read and written as XML. */
public interface ServerPreferences {
    PrefsMetadata[] getPrefsMetadata() throws AdminServiceException;

    Element getPreferences(PrefsMetadata prefs) throws AdminServiceException;

    String[] setPreferences(PrefsMetadata prefs, Element elem) throws AdminServiceException;
}
