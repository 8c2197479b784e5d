/*
 * Starts a server from a policy configuration copied into a temporary folder and registers two
 * users in the persistent store. It then sends SOAP calls that disable the /ping service through
 * the admin service. Only the granted user's call succeeds, and /ping answers 503 afterwards.
 */
package com.ixretia.wasp.mgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnetor.wasp.security.SecurityServer;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Collections;
import org.garnetor.security.pstore.PStore;
import org.ixretia.wasp.Wasp;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The configured policy decides who may administer services. */
class AdminPermissionTest {
    @TempDir
    File dir;

    @AfterEach
    void stop() {
        // Shuts the server down after each test so the next init starts fresh.
        Wasp.destroy();
    }

    /**
     * Wraps the body in a SOAP 1.1 envelope and adds Basic credentials built from the user name
     * and the password the test gives every user; with a null user, no Authorization header is
     * sent.
     */
    static SecurityServer.Reply call(String path, String body, String user) throws Exception {
        SecurityServer.Request r = new SecurityServer.Request("http://localhost:6060" + path,
                "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + body + "</s:Body></s:Envelope>");
        if (user != null)
            r.headers.put("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":secret").getBytes("UTF-8")));
        return r.send();
    }

    @Test
    void onlyAGrantedUserMayDisableAService() throws Exception {
        File config = new File(dir, "server.xml");
        Files.copy(Paths.get(getClass().getResource("/admin-policy-server.xml").toURI()), config.toPath());
        Wasp.init(Collections.singletonMap("wasp.config", config.getPath()));
        // Users are added after init because the persistent store is reached through the started
        // server.
        for (String user : new String[] {"alice", "bob"})
            PStore.getInstance(null).getUserStore().setUserProperties(user, Collections.singletonMap("password", "secret"));
        // The instance is addressed with an empty context and namespace and the local name /ping.
        String disable = "<disableServiceInstance><s><context></context><targetNamespace></targetNamespace>"
                + "<name>/ping</name></s></disableServiceInstance>";

        // Without credentials the call is rejected with 401; bob authenticates, but the policy
        // refuses him and the reply says so. /ping still answers 200, showing that his call
        // changed nothing.
        assertEquals(401, call("/mgmt/AdminService", disable, null).status);
        SecurityServer.Reply refused = call("/mgmt/AdminService", disable, "bob");
        assertTrue(refused.text().contains("Access denied"), refused.text());
        assertEquals(200, call("/ping", "<isAlive/>", null).status);
        // Alice's call succeeds, and /ping then answers 503 because its instance is disabled.
        assertEquals(200, call("/mgmt/AdminService", disable, "alice").status);
        assertEquals(503, call("/ping", "<isAlive/>", null).status);
    }
}
