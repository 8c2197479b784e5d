package org.ixretia.wasp.mgmt;

import org.ixretia.wasp.admin.AdminServiceException;

/** Service administration of the management API: the 4.x operations plus endpoint operations. */
public interface ServiceAdministration extends org.ixretia.wasp.admin.ServiceAdministration {
    String[] getEndpointOperations(String endpointPath) throws AdminServiceException;
}
