/*
 * Interface for a handler of one type of server preferences, which it reads and writes as
 * TaggedStructure trees. init receives the web service context the handler works in, and destroy
 * is the matching teardown call.
 */
package com.ixretia.wasp.admin.preferences.dispatch;

import org.garnetor.webservice.server.WebServiceContext;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.preferences.TaggedStructure;

/** Reads and writes one type of 4.x server preferences ("ixretia.general", ...). */
public interface PrefsDispatcher {
    TaggedStructure getServerPreferences(TaggedStructure what) throws AdminServiceException;

    TaggedStructure setServerPreferences(TaggedStructure prefs) throws AdminServiceException;

    void init(WebServiceContext serviceContext);

    void destroy();
}
