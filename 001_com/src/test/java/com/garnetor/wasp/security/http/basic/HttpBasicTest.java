/*
 * Checks HTTP Basic authentication within one process. start sets up a server whose /who binding
 * accepts only the HttpBasic provider, and stores a password for alice. clientHeader runs the
 * client interceptor to produce the Authorization header. call sends a request to the service with
 * any header, or with none. The test compares the client's header with a hand-built Basic value,
 * expects a greeting for the right password, and expects a 401 challenge with an empty body for
 * each refused header. stop clears the thread's call context and destroys the runtime, so each
 * test starts fresh.
 */
package com.garnetor.wasp.security.http.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garnetor.security.CredentialsImpl;
import com.garnetor.security.jaas.WaspCallbackHandler;
import com.garnetor.wasp.security.SecurityServer;
import com.ixretia.wasp.webservice.CallContextImpl;
import java.io.File;
import java.util.Base64;
import java.util.Collections;
import org.garnetor.security.Config;
import org.garnetor.security.Credentials;
import org.garnetor.security.pstore.PStore;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.webservice.Current;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpBasicTest {
    @TempDir
    File dir;

    @BeforeEach
    void start() throws Exception {
        // a service of the configuration, whose binding names the provider
        SecurityServer.start(dir, "<service path=\"/who\" class=\"com.garnetor.wasp.security.SecurityServer$WhoAmI\"/>"
                + "<ServiceBinding name=\"/who\"><acceptingSecurityProviders>HttpBasic</acceptingSecurityProviders></ServiceBinding>");
        // alice with the password secret is the only account, so any other password must be
        // refused.
        PStore.getInstance(null).getUserStore().setUserProperties("alice", Collections.singletonMap("password", "secret"));
    }

    @AfterEach
    void stop() throws Exception {
        // clientHeader clears the context itself, but if interceptor code throws, a context could
        // remain on this thread for the next test.
        Current.setCallContext(null);
        Wasp.destroy();
    }

    /** The Authorization header the client interceptor sends for these credentials. */
    private String clientHeader(String user, String password) throws Exception {
        Credentials creds = new CredentialsImpl(user, "HttpBasic", "Credentials",
                new WaspCallbackHandler(user, password, Config.getId(), null, null));
        CallContextImpl call = new CallContextImpl();
        // The interceptor finds the credentials as an array under the "Stub.credentials" key of
        // the current call context.
        call.getContextData().put("Stub.credentials", new Credentials[] {creds});
        Current.setCallContext(call);
        SecurityServer.Request out = new SecurityServer.Request("http://localhost/who", "");
        new ClientInterceptor().intercept(out, null, 0);
        // Cleared right away, so the server-side calls below do not run with this client context
        // on the thread.
        Current.setCallContext(null);
        return out.reply.headers.get("Authorization");
    }

    private SecurityServer.Reply call(String authorization) throws Exception {
        SecurityServer.Request r = new SecurityServer.Request("http://localhost/who", "");
        if (authorization != null)
            r.headers.put("Authorization", authorization);
        return r.send();
    }

    @Test
    void serverLetsOnlyTheRightCredentialsThrough() throws Exception {
        String header = clientHeader("alice", "secret");
        assertEquals("Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes("UTF-8")), header);
        SecurityServer.Reply ok = call(header);
        assertEquals(200, ok.status);
        assertEquals("hello alice", ok.text());

        // There are three refusals: no header at all, the client's own header for a wrong
        // password, and a Basic value whose decoded text "alice" has no colon and therefore no
        // password part.
        for (String refused : new String[] {null, clientHeader("alice", "wrong"), "Basic " + Base64.getEncoder().encodeToString("alice".getBytes("UTF-8"))}) {
            SecurityServer.Reply r = call(refused);
            assertEquals(401, r.status, String.valueOf(refused));
            // Every refusal carries the same Basic challenge, so a client can retry with
            // credentials.
            assertEquals("Basic realm=\"WASP\"", r.headers.get("WWW-Authenticate"));
            assertEquals("", r.text());
        }
    }
}
