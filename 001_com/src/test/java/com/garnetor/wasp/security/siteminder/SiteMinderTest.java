/*
 * Checks the Siteminder provider. The configuration takes the login name from SM-USERDN, claims
 * cookies starting with SM and headers starting with SM-, and binds /who to the provider.
 * SignInAgent forwards requests with the user's DN only when the password matches. In the first
 * test alice is greeted and a wrong password gets 401. The second test shows the DN may also
 * arrive in a cookie, with no headers at all.
 */
package com.garnetor.wasp.security.siteminder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garnetor.wasp.security.SecurityServer;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.webservice.Registry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SiteMinderTest {
    /**
     * A plain stand-in of the sign-in service's web agent in front of the server: it checks the
     * user's password and forwards the request with the user's DN and a session cookie.
     */
    static class SignInAgent {
        final Map<String, String> passwords = new HashMap<>();

        SecurityServer.Reply forward(String user, String password, String path) throws Exception {
            SecurityServer.Request r = new SecurityServer.Request("http://localhost" + path, "");
            // For an unknown user passwords.get returns null and equals gives false, so the
            // request goes out without any sign-in headers.
            if (password.equals(passwords.get(user))) {
                r.headers.put("SM-USERDN", "cn=" + user + ",o=test");
                r.headers.put("SM-AUTHTYPE", "Form");
                // A random id makes the SMSESSION cookie different on every forwarded request.
                r.headers.put("Cookie", "SMSESSION=" + UUID.randomUUID() + "; Path=/");
            }
            return r.send();
        }
    }

    @TempDir
    File dir;

    @BeforeEach
    void start() throws Exception {
        SecurityServer.start(dir,
                "<securityProviderPreferences name=\"Siteminder\" loginNameHeader=\"SM-USERDN\">"
                + "<cookiePrefixes>SM</cookiePrefixes><httpHeaderPrefixes>SM-</httpHeaderPrefixes>"
                + "</securityProviderPreferences>"
                + "<ServiceBinding name=\"/who\"><acceptingSecurityProviders>Siteminder</acceptingSecurityProviders></ServiceBinding>");
        Registry.publish("/who", new SecurityServer.WhoAmI());   // the binding puts the provider's interceptor on it
    }

    @AfterEach
    void stop() throws Exception {
        Registry.unpublish("/who");
        Wasp.destroy();
    }

    @Test
    void signedInUsersPassAndOthersAreRefused() throws Exception {
        SignInAgent agent = new SignInAgent();
        agent.passwords.put("alice", "secret");

        SecurityServer.Reply ok = agent.forward("alice", "secret", "/who");
        assertEquals(200, ok.status);
        // The service greets the user by the full DN taken from SM-USERDN.
        assertEquals("hello cn=alice,o=test", ok.text());

        // With a wrong password the request carries no SM headers, and the server answers 401.
        assertEquals(401, agent.forward("alice", "wrong", "/who").status);
    }

    @Test
    void theUserDnMayComeInACookie() throws Exception {
        SecurityServer.Request r = new SecurityServer.Request("http://localhost/who", "");
        // The cookie's name matches both the SM cookie prefix and the login name header. Its value
        // cn=alice,o=test runs up to the semicolon.
        r.headers.put("Cookie", "SM-USERDN=cn=alice,o=test; Path=/");
        SecurityServer.Reply reply = r.send();
        assertEquals(200, reply.status);
        assertEquals("hello cn=alice,o=test", reply.text());
    }
}
