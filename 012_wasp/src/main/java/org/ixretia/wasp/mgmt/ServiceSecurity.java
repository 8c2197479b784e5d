/*
 * Extends the 4.x endpoint security operations with per-endpoint preference sets, each named by a
 * PrefsMetadata and carried as an XML element. It also adds a lookup of a security provider's
 * preference interface by the provider's name.
 */
package org.ixretia.wasp.mgmt;

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.w3c.dom.Element;

/** Endpoint security of the management API: the 4.x operations plus endpoint preferences. */
public interface ServiceSecurity extends org.ixretia.wasp.admin.ServiceSecurity {
    String getSecurityProviderPrefsIFace(String name) throws AdminServiceException;

    String[] setEndpointPreferences(PrefsMetadata which, Element elem, ServiceEndpoint serviceEndpoint)
            throws AdminServiceException;

    Element getEndpointPreferences(PrefsMetadata which, ServiceEndpoint serviceEndpoint) throws AdminServiceException;

    PrefsMetadata[] getEndpointPrefsMetadata() throws AdminServiceException;
}
