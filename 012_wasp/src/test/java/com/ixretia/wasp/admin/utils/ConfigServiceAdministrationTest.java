/*
 * Runs ConfigServiceAdministration on an XMLConfigurator loaded from offline-config.xml, with no
 * server running. It lists instances and endpoints, disables an instance by writing into its
 * stored section, calls polymorphism control, and expects starting an instance to fail.
 */
package com.ixretia.wasp.admin.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnetor.config.xml.XMLConfigurator;
import java.util.Collections;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.admin.ServiceEndpointInfo;
import org.ixretia.wasp.admin.ServiceInstance;
import org.junit.jupiter.api.Test;

/** Administration of a stored configuration, without a running server. */
class ConfigServiceAdministrationTest {
    @Test
    void administersTheStoredConfiguration() throws Exception {
        XMLConfigurator store = new XMLConfigurator();
        store.init(Collections.singletonMap("wasp.config.location", "offline-config.xml"));
        ConfigServiceAdministration admin = new ConfigServiceAdministration(store);
        ServiceInstance echo = new ServiceInstance("ctx", "urn:demo", "Echo");

        assertEquals(echo, admin.getServiceInstances()[0].serviceInstance);
        ServiceEndpointInfo[] endpoints = admin.getServiceInstanceEndpoints(echo);
        assertEquals(2, endpoints.length);
        assertEquals("/demo/Echo", endpoints[0].serviceEndpoint.path);
        assertTrue(endpoints[0].debug);
        // The second endpoint of the Echo instance is its GET-method binding.
        assertEquals(ServiceEndpoint.GET, endpoints[1].serviceEndpoint.transportMethod);

        admin.disableServiceInstance(echo);
        // The disable lands in the ServiceInstance section named by the encoded form
        // context{targetNamespace}name, as the attribute disabled="true".
        assertEquals("true", store.getConfigurable("ServiceInstance", "ctx{urn:demo}Echo").getConfigElement().getAttribute("disabled"));
        ServiceEndpoint post = new ServiceEndpoint("/demo/Echo", echo);
        assertFalse(admin.polymorphismControl(post, 32));
        assertTrue(admin.polymorphismControl(post, 2));
        // Starting needs a running server, so against the bare store it throws
        // AdminServiceException.
        assertThrows(AdminServiceException.class, () -> admin.startServiceInstance(echo));
    }
}
