/*
 * Checks that SecurityInfoConvertor presents a 4.0 DefaultSecurityInfo object as a 4.6
 * SecurityInfoService. The object is published at /admin/DefaultSecurityInfo. Lookup fails while
 * nothing is published there and succeeds once the stub is in place. The stub is unpublished in a
 * finally block so the registry is left as it was before.
 */
package com.ixretia.wasp.admin.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixretia.wasp.bc.Converted;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.util.PropertyPermission;
import org.ixretia.wasp.admin.SecurityInfoService;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.webservice.LookupException;
import org.ixretia.wasp.webservice.Registry;
import org.junit.jupiter.api.Test;

/** A 4.0 server's security info served as the 4.6 security-info service. */
class SecurityInfoConvertorTest {
    /** The security info of a 4.0 server. */
    public static class SecurityInfo40 implements DefaultSecurityInfo {
        public String[] getDefaultAcceptingSecurityProviders() {
            return new String[] {"HttpBasic"};
        }

        /**
         * Echoes the endpoint path back as the provider list, so the test can see which argument
         * reached the stub.
         */
        public String[] getAcceptingSPForEndpoint(ServiceEndpoint endpoint) {
            return new String[] {endpoint.path};
        }

        public String[] getAcceptingSPForEndpoint(String endpointName) {
            return new String[] {endpointName};
        }

        /**
         * Returns a single read permission on user.home, wrapped. The test expects the converted
         * service to return it as a PermissionCollection that implies that permission.
         */
        public WrappedPermissionCollection getDefaultPrincipalPermissions() {
            Permissions p = new Permissions();
            p.add(new PropertyPermission("user.home", "read"));
            return new WrappedPermissionCollection(p);
        }

        public SecurityProvider[] getSecurityProviders() {
            return new SecurityProvider[] {new SecurityProvider("HttpBasic", "demo.HttpBasicProvider")};
        }
    }

    @Test
    void convertsTheFourZeroSecurityInfo() throws Exception {
        SecurityInfoConvertor convertor = new SecurityInfoConvertor();
        // The second maintained item targets version 4.6.
        assertEquals("4.6", convertor.getMaintainedServiceItems()[1].getTargetVersion());
        // Before the 4.0 object is published, lookup has nothing to convert and throws
        // LookupException.
        assertThrows(LookupException.class, () -> convertor.lookup("Security Info", "http://localhost:6060", "4.0", "4.6"));

        Registry.publish("/admin/DefaultSecurityInfo", new SecurityInfo40());
        try {
            SecurityInfoService info = (SecurityInfoService) convertor.lookup("Security Info", "http://localhost:6060", "4.0", "4.6");
            // Through Converted, the converted object exposes the convertor that made it.
            assertEquals(convertor, ((Converted) info).getConvertor());
            assertEquals("demo.HttpBasicProvider", info.getSecurityProviders()[0].providerClass);
            // A ServiceEndpoint with path /x comes back as {"/x"}, which shows that the endpoint
            // call reached the stub.
            assertArrayEquals(new String[] {"/x"}, info.getAcceptingSPForEndpoint(new ServiceEndpoint("/x", null)));
            PermissionCollection permissions = info.getDefaultPrincipalPermissions();
            assertTrue(permissions.implies(new PropertyPermission("user.home", "read")));
        } finally {
            Registry.unpublish("/admin/DefaultSecurityInfo");
        }
    }
}
