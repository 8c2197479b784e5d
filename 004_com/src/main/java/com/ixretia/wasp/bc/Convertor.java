package com.ixretia.wasp.bc;

import java.util.Map;
import org.ixretia.wasp.webservice.LookupException;

/**
 * Makes a system service of an older server version look like the requested newer version:
 * looks up the old service and wraps it.
 */
public interface Convertor {
    /** A system service this convertor serves: name, version found on the server, version offered. */
    interface SysServiceItem {
        String getServiceName();

        String getSourceVersion();

        String getTargetVersion();

        String getServiceEndpoint();
    }

    Object lookup(String serviceName, String serverURL, String sourceVersion, String requestedVersion)
            throws IllegalArgumentException, LookupException;

    Object lookup(String serviceName, String serverURL, String sourceVersion, String requestedVersion, Map lookupParams)
            throws IllegalArgumentException, LookupException;

    SysServiceItem[] getMaintainedServiceItems();
}
