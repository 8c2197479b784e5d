/*
 * Checks how WaspSecurity.setCredentials keeps credentials on a published endpoint. The first call
 * sets HttpBasic and SSL credentials, and the second sets new HttpBasic credentials. Two entries
 * must remain: the newer HttpBasic one and the untouched SSL one.
 */
package com.garnetor.wasp.security.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garnetor.security.CredentialsImpl;
import com.garnetor.security.jaas.WaspCallbackHandler;
import com.garnetor.wasp.security.SecurityServer;
import java.io.File;
import org.garnetor.security.Config;
import org.garnetor.security.Credentials;
import org.garnetor.wasp.WaspSecurity;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.webservice.Registry;
import org.ixretia.wasp.webservice.ServiceEndpointContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CurrentImplTest {
    @TempDir
    File dir;

    @AfterEach
    void stop() {
        Wasp.destroy();
    }

    private static Credentials creds(String name, String provider) {
        return new CredentialsImpl(name, provider, "Credentials", new WaspCallbackHandler(name, "pw", Config.getId(), null, null));
    }

    @Test
    void endpointCredentialsAreKeptOnePerProviderTheNewerWinning() throws Exception {
        // The extra configuration is empty, so /who gets no provider binding.
        SecurityServer.start(dir, "");
        ServiceEndpointContext endpoint = Registry.publish("/who", new SecurityServer.WhoAmI()).getContext();
        WaspSecurity.setCredentials(endpoint, new Credentials[] {creds("a", "HttpBasic"), creds("b", "SSL")});
        WaspSecurity.setCredentials(endpoint, new Credentials[] {creds("c", "HttpBasic")});

        // The credentials are read straight from the endpoint's context data under
        // CurrentImpl.CREDENTIALS_NAME.
        Credentials[] kept = (Credentials[]) endpoint.getContextData().get(CurrentImpl.CREDENTIALS_NAME);
        assertEquals(2, kept.length);
        // The newer entry takes the old one's place: c sits at index 0 where a was, and b keeps
        // index 1.
        assertEquals("c", kept[0].getName());
        assertEquals("b", kept[1].getName());
    }
}
