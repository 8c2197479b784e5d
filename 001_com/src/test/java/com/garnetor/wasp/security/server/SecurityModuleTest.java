/*
 * Checks that starting the server loads its security section. The BC JCA provider must be
 * registered, and the policy must be an AcceptingUpdateablePolicy that grants any permission
 * during a call. SSL must be among the security providers. Users written to the protected store
 * must be kept encrypted in the configuration file and must be read back after a restart.
 */
package com.garnetor.wasp.security.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnetor.wasp.security.SecurityServer;
import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.util.Arrays;
import java.util.Collections;
import org.garnetor.security.pstore.PStore;
import org.garnetor.wasp.WaspSecurity;
import org.ixretia.security.policy.AcceptingUpdateablePolicy;
import org.ixretia.security.policy.UpdateablePolicy;
import org.ixretia.wasp.Wasp;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecurityModuleTest {
    @TempDir
    File dir;

    @AfterEach
    void stop() {
        Wasp.destroy();
    }

    @Test
    void loadsStorePolicyAccessControllerAndProvidersFromItsSection() throws Exception {
        File config = SecurityServer.start(dir, "");

        assertNotNull(Security.getProvider("BC"), "configured JCA provider added");
        assertTrue(UpdateablePolicy.getUpdateablePolicy() instanceof AcceptingUpdateablePolicy);
        // checkPermission runs with a call context set, and the context is cleared again right
        // after.
        org.ixretia.wasp.webservice.Current.setCallContext(new com.ixretia.wasp.webservice.CallContextImpl());
        WaspSecurity.checkPermission(new RuntimePermission("anything"));   // the accepting policy grants it
        org.ixretia.wasp.webservice.Current.setCallContext(null);
        assertTrue(Arrays.asList(org.garnetor.security.server.Current.getInstance().getProviders()).contains("SSL"));

        // the protected store keeps its users, encrypted, in the server configuration
        PStore.getInstance(null).getUserStore().setUserProperties("alice", Collections.singletonMap("password", "secret"));
        // The whole configuration file is read as text, and neither the user name nor the password
        // may appear in it.
        String stored = new String(Files.readAllBytes(config.toPath()), "UTF-8");
        assertFalse(stored.contains("alice") || stored.contains("secret"), stored);
        SecurityServer.restart(config);
        // After the restart from the same file the store yields the password in clear, so it was
        // stored in a form that can be read back.
        assertEquals("secret", PStore.getInstance(null).getUserStore().getUserProperty("alice", "password"));
    }
}
