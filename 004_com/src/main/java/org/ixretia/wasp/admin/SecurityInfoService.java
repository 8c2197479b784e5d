package org.ixretia.wasp.admin;

import java.security.AccessControlException;
import java.security.PermissionCollection;
import org.ixretia.wasp.admin.security.SecurityProviderInfo;

/** The "Security Info" service: which security providers the server and its endpoints accept. */
public interface SecurityInfoService {
    String[] getDefaultAcceptingSecurityProviders();

    String[] getAcceptingSPForEndpoint(ServiceEndpoint endpoint);

    String[] getAcceptingSPForEndpoint(String endpointName);

    PermissionCollection getDefaultPrincipalPermissions() throws AccessControlException;

    SecurityProviderInfo[] getSecurityProviders();
}
