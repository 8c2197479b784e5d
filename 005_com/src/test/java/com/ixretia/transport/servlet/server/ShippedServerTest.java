/*
 * Each test starts the servlet transport with the shipped wasp-server.xml in a fresh temporary
 * folder, then sets the admin user's password in the user store. Requests are SOAP envelopes sent
 * through ServletTest.call, with Basic credentials when acting as admin. The post helper stores
 * the latest HTTP status in the status field, so each status assertion refers to the request just
 * before it. The server stops after each test, and the preferences test also restarts it to see
 * how it behaves afterwards.
 */
package com.ixretia.transport.servlet.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Collections;
import org.garnetor.security.pstore.PStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The shipped configuration (with its SOAP header processor) served by the servlet, administered over HTTP by the user admin. */
class ShippedServerTest {
    /**
     * The endpoint argument for the management calls, addressing the /ping service; the same
     * element is sent to both the throughput control and the size control.
     */
    static final String EP = "<e><path>/ping</path><serviceInstance><context></context><targetNamespace></targetNamespace>"
            + "<name>/ping</name></serviceInstance><transportMethod>2</transportMethod></e>";
    static final String TYPES = " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
            + " xmlns:jt=\"java:org.ixretia.wasp.admin.preferences\"";

    @TempDir
    Path home;
    ServedServlet server;
    int status;

    @BeforeEach
    void start() throws Exception {
        server = new ServedServlet("wasp-server.xml", "localhost", home.toString());
        // Runs after the server has started in this JVM, so the password is in place before any
        // authenticated call.
        PStore.getInstance(null).getUserStore().setUserProperties("admin", Collections.singletonMap("password", "secret"));
    }

    @AfterEach
    void stop() throws Exception {
        server.close();
    }

    /** The answer to the SOAP body posted to the path, as the user admin when admin is true; its status in status. */
    String post(String path, String body, boolean admin) throws Exception {
        int[] answered = new int[1];
        String answer = ServletTest.call(server.base + path, envelope(body), answered, admin
                ? "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8)) : null);
        status = answered[0];
        return answer;
    }

    static String envelope(String body) {
        return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    @Test
    void throughputOfRequestsIsCounted() throws Exception {
        // The first control call comes before the three pings; the second, with a different o
        // value, returns the log checked below.
        post("/mgmt/AdminService", "<dataThroughputControl>" + EP + "<o>128</o></dataThroughputControl>", true);
        for (int i = 0; i < 3; i++)
            post("/ping", "<isAlive/>", false);
        String log = post("/mgmt/AdminService", "<dataThroughputControl>" + EP + "<o>32</o></dataThroughputControl>", true);
        // Counting is by request body length: three pings with the same envelope must give 3 hits
        // and three times its byte length.
        int length = envelope("<isAlive/>").getBytes(StandardCharsets.UTF_8).length;
        assertTrue(log.contains("<hits>3</hits>") && log.contains("<totalInBytes>" + 3 * length + "</totalInBytes>"), log);
    }

    @Test
    void aRequestOverTheSizeLimitIsRefused() throws Exception {
        post("/mgmt/AdminService", "<messageSizeInterceptorControl>" + EP + "<o>128</o><m>150</m></messageSizeInterceptorControl>", true);
        post("/ping", "<isAlive/>", false);
        assertEquals(200, status);
        // With 120 characters of padding, this body is larger than the plain isAlive envelope that
        // was just accepted, and it is refused with 400.
        String refused = post("/ping", "<getVersion><pad>" + "x".repeat(120) + "</pad></getVersion>", false);
        assertEquals(400, status);
        assertTrue(refused.contains("Message too large"), refused);
    }

    @Test
    void securityPreferencesAreReadAndWrittenBackAndTheServerStillServesUnboundServices() throws Exception {
        String read = post("/admin/AdminService", "<getServerPreferences" + TYPES + "><w><map><item><key>preferencesType</key>"
                + "<value xsi:type=\"jt:TaggedValue\"><type>6</type><value xsi:type=\"xsd:string\">ixretia.security</value></value>"
                + "</item></map></w></getServerPreferences>", true);
        assertEquals(200, status, read);
        assertTrue(read.contains("HttpDigest"), read);
        // Cuts out everything between the return tags, with (?s) letting the match span lines, and
        // sends it back unchanged as the new preferences.
        String preferences = read.replaceAll("(?s).*<return>(.*)</return>.*", "$1");
        String written = post("/admin/AdminService", "<setServerPreferences" + TYPES + "><w>" + preferences + "</w></setServerPreferences>", true);
        assertTrue(written.contains("Security TaggedStructure was applied."), written);

        // Restarts in the same home folder. Afterwards, /ping still answers without credentials,
        // while an unauthenticated admin call gets 401.
        server.close();
        server = new ServedServlet("wasp-server.xml", "localhost", home.toString());
        assertTrue(post("/ping", "<isAlive/>", false).contains("<return>true</return>"));
        post("/admin/AdminService", "<getServerVersion/>", false);
        assertEquals(401, status);
    }
}
