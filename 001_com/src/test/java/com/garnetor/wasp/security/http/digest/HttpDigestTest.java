/*
 * Checks HTTP Digest authentication over a real HTTP port. start configures the HttpDigest
 * provider with qop auth and MD5, publishes /who, stores alice's password and serves it on a Jetty
 * transport. call goes through the client interceptor on a live connection and expects it to get
 * past the digest challenge. post sends raw requests with HttpURLConnection, so a test can see the
 * status and the challenge directly. One test builds a digest answer by hand and shows it is
 * accepted only once. The other shows that repeated client calls pass and that a wrong password
 * ends in ContextExpiredException.
 */
package com.garnetor.wasp.security.http.digest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garnetor.security.CredentialsImpl;
import com.garnetor.security.jaas.WaspCallbackHandler;
import com.garnetor.transport.http.server.Jetty;
import com.garnetor.wasp.security.SecurityServer;
import com.ixretia.wasp.webservice.CallContextImpl;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import org.garnetor.security.Config;
import org.garnetor.security.ContextExpiredException;
import org.garnetor.security.Credentials;
import org.garnetor.security.pstore.PStore;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.client.ClientConnection;
import org.garnetor.transport.client.Endpoint;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.Registry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpDigestTest {
    @TempDir
    File dir;
    Jetty http;
    String url;

    @BeforeEach
    void start() throws Exception {
        SecurityServer.start(dir, "<securityProviderPreferences name=\"HttpDigest\" qop=\"auth\" algorithm=\"MD5\""
                + " contextTTL=\"600000\" sweepInterval=\"180\"/>"
                + "<ServiceBinding name=\"/who\"><acceptingSecurityProviders>HttpDigest</acceptingSecurityProviders></ServiceBinding>");
        Registry.publish("/who", new SecurityServer.WhoAmI());
        PStore.getInstance(null).getUserStore().setUserProperties("alice", Collections.singletonMap("password", "secret"));
        http = SecurityServer.serve(new Jetty(), "http");
        // The url uses the port the transport reports, so the server does not need a fixed port.
        url = "http://127.0.0.1:" + http.getPort() + "/who";
    }

    @AfterEach
    void stop() throws Exception {
        http.stop();
        Current.setCallContext(null);
        Registry.unpublish("/who");
        Wasp.destroy();
    }

    /** A call through the client interceptor with these credentials; the answer's text. */
    private String call(String user, String password) throws Exception {
        Credentials creds = new CredentialsImpl(user, "HttpDigest", "Credentials",
                new WaspCallbackHandler(user, password, Config.getId(), null, null));
        CallContextImpl call = new CallContextImpl();
        call.getContextData().put("Stub.credentials", new Credentials[] {creds});
        Current.setCallContext(call);
        ClientConnection c = new Endpoint(url).newConnection(TransportMethod.POST, null);
        // The interceptor is attached before the body is written. The 200 asserted below shows it
        // got past the server's digest challenge for the caller.
        new ClientInterceptor().intercept(c, null, 0);
        try (OutputStream out = c.getOutputMessage()) {
            out.write("hi".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getInputMessage().getStatusCode());
        return new String(c.getInputMessage().readAllBytes(), StandardCharsets.UTF_8);
    }

    private int post(String authorization, String[] challenge) throws Exception {
        java.net.HttpURLConnection h = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        h.setRequestMethod("POST");
        h.setDoOutput(true);
        if (authorization != null)
            h.setRequestProperty("Authorization", authorization);
        // Sends one byte of body. getResponseCode returns 401 as a plain status rather than
        // throwing, so refusals can be asserted.
        h.getOutputStream().write('x');
        int status = h.getResponseCode();
        // challenge is an out-parameter: its single slot receives the WWW-Authenticate value of
        // the reply.
        if (challenge != null)
            challenge[0] = h.getHeaderField("WWW-Authenticate");
        return status;
    }

    @Test
    void aReplayedAnswerIsRefused() throws Exception {
        String[] challenge = new String[1];
        assertEquals(401, post(null, challenge));
        // Parses the server's challenge, taken from the unauthenticated POST above, so its values
        // can go into a hand-built answer.
        AuthenticateStructure c = new AuthenticateStructure(challenge[0], null);
        com.garnetor.security.httpdigest.AuthorizationStructureImpl a = new com.garnetor.security.httpdigest.AuthorizationStructureImpl();
        // Fills in the answer for user alice, URI /who and nonce count 1.
        ClientInterceptor.resetAuthorizationStructure(c, a, "alice", "/who", 1);
        // The response digest is computed with the method name, so it must be "POST" to match what
        // post sends.
        a.setResponse(com.garnetor.security.httpdigest.DigestCalculator.digestCalcResponse(a, "alice", "secret", "POST"));
        assertEquals(200, post(a.toString(), null));
        // The header is byte for byte the one just accepted, and the server now refuses it.
        assertEquals(401, post(a.toString(), null));   // the same nonce count again
    }

    @Test
    void clientAnswersTheChallengeAndOnlyTheRightPasswordPasses() throws Exception {
        assertEquals("hello alice: hi", call("alice", "secret"));
        // Each call builds fresh credentials and a fresh call context, yet the second call is
        // still accepted.
        assertEquals("hello alice: hi", call("alice", "secret"));   // the next nonce count of the same context
        // A wrong password surfaces as an exception out of call, not as a status that call could
        // check.
        assertThrows(ContextExpiredException.class, () -> call("alice", "wrong"));
    }
}
