/*
 * Checks Kerberos authentication against an embedded Kerby KDC. start runs the KDC on a free TCP
 * port with principals for alice and for the HTTP service, and points the JVM at the krb5.conf in
 * the KDC's work directory. It then starts a server whose /who binding accepts Kerberos with the
 * service principal's password. The test signs alice in with KrbPrincipalAuthenticator and calls
 * the service through KrbClientInterceptor twice, once plain and once sealed. It checks the reply
 * text, the single success event and the content type received on the wire, and finally checks
 * that a wrong password fails. stop shuts down the transport, the runtime and the KDC in that
 * order.
 */
package com.garnetor.wasp.security.kerberos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garnetor.transport.http.server.Jetty;
import com.garnetor.wasp.security.SecurityServer;
import com.ixretia.wasp.monitoring.events.LogEventAuthSuccess;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.garnetor.security.AuthResult;
import org.garnetor.security.Credentials;
import org.garnetor.transport.InputMessageWrapper;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.client.ClientConnection;
import org.garnetor.transport.client.Endpoint;
import org.garnetor.wasp.WaspSecurity;
import org.ixretia.monitoring.EventListener;
import org.ixretia.monitoring.EventManager;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.ServiceClient;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KerberosTest {
    @TempDir
    File dir;
    SimpleKdcServer kdc;
    Jetty http;

    @BeforeEach
    void start() throws Exception {
        kdc = new SimpleKdcServer();
        kdc.setWorkDir(dir);
        kdc.setKdcHost("127.0.0.1");
        kdc.setKdcRealm("EXAMPLE.COM");
        // The KDC is TCP only, so the TCP port is the only one that must be chosen.
        kdc.setAllowUdp(false);
        // Binding port 0 lets the system pick a free port. The socket is closed again so the KDC
        // can take that port.
        try (ServerSocket s = new ServerSocket(0)) {
            kdc.setKdcTcpPort(s.getLocalPort());
        }
        kdc.init();
        kdc.start();
        kdc.createPrincipal("alice", "alicepw");
        kdc.createPrincipal("HTTP/127.0.0.1", "srvpw");
        // Set after init, so the Kerberos code in this JVM finds the test realm and KDC through
        // the krb5.conf file in dir.
        System.setProperty("java.security.krb5.conf", new File(dir, "krb5.conf").getAbsolutePath());

        SecurityServer.start(dir, "<service path=\"/who\" class=\"" + SecurityServer.WhoAmI.class.getName() + "\"/>"
                + "<ServiceBinding name=\"/who\"><acceptingSecurityProviders>Kerberos</acceptingSecurityProviders>"
                + "<identityAssociations providerName=\"Kerberos\" identityName=\"HTTP/127.0.0.1\" password=\""
                + Base64.getEncoder().encodeToString("srvpw".getBytes(StandardCharsets.UTF_8)) + "\"/></ServiceBinding>");
        http = SecurityServer.serve(new Jetty(), "http");
    }

    @AfterEach
    void stop() throws Exception {
        http.stop();
        Current.setCallContext(null);
        Wasp.destroy();
        // The KDC stops last, after the server that used it.
        kdc.stop();
    }

    /** A call through the client interceptor as the stub's client; the answer's text and its content type on the wire. */
    private static String[] call(String url, Credentials creds, boolean sealed) throws Exception {
        // Each call makes its own stub, so the private-message setting of the sealed call does not
        // carry over to other calls.
        ServiceClient stub = ServiceClient.create(url);
        stub.getContext().getContextData().put("Stub.credentials", new Credentials[] {creds});
        if (sealed)
            WaspSecurity.setProviderProperties(stub, Collections.singletonMap("IXRETIA_KRB_PRIVATE_STATE", "true"));
        Current.setCallContext(stub.getContext());
        // Both the call context and the service client context point at the stub's context. The
        // finally block clears both even when an assertion fails.
        Current.setServiceClientContext(stub.getContext());
        try {
            ClientConnection c = new Endpoint(url).newConnection(TransportMethod.POST, null);
            new KrbClientInterceptor().intercept(c, null, 0);
            // The body is declared text/plain. The wrapped message's content type, read below,
            // shows what actually crossed the wire.
            c.getOutputMessage().setContentType("text/plain");
            try (OutputStream out = c.getOutputMessage()) {
                out.write("hi".getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, c.getInputMessage().getStatusCode());
            // The cast reaches the wrapped message, whose content type is the one received, while
            // readAllBytes below returns the text the service answered.
            String wireType = ((InputMessageWrapper) c.getInputMessage()).getWrappedMessage().getContentType();
            return new String[] {new String(c.getInputMessage().readAllBytes(), StandardCharsets.UTF_8), wireType};
        } finally {
            Current.setCallContext(null);
            Current.setServiceClientContext(null);
        }
    }

    @Test
    void clientAndServerEstablishAKerberosContextAndProtectTheCall() throws Exception {
        AuthResult login = new KrbPrincipalAuthenticator().authenticate("alice", "alicepw".getBytes(StandardCharsets.UTF_8));
        // A resultCode of 0 means the login worked. errorReason is printed when it did not.
        assertEquals(0, login.resultCode, String.valueOf(login.errorReason));
        String url = "http://127.0.0.1:" + http.getPort() + "/who";
        List<Object> signedIn = new ArrayList<>();   // the server logs the client's sign-in once
        EventListener log = e -> signedIn.add(e.getEventParameters().get("provider") + " " + e.getEventParameters().get("user"));
        EventManager.addListener(LogEventAuthSuccess.TYPE, log);
        // The listener is registered only around the plain call, so only that call's sign-in
        // events are counted.
        String[] signed = call(url, login.creds, false);
        EventManager.removeListener(LogEventAuthSuccess.TYPE, log);
        // The logged user is the full principal name including the realm, while the service greets
        // the short name alice.
        assertEquals(List.of("Kerberos alice@EXAMPLE.COM"), signedIn);
        assertEquals("hello alice: hi", signed[0]);
        // In the plain call the received message carries no content type of its own.
        assertEquals(null, signed[1]);
        // sealed: the stub's Kerberos settings ask for private (encrypted) messages both ways
        String[] sealed = call(url, login.creds, true);
        assertEquals("hello alice: hi", sealed[0]);
        assertEquals("application/octet-stream", sealed[1]);

        // A wrong password gives resultCode 1 rather than throwing.
        assertEquals(1, new KrbPrincipalAuthenticator().authenticate("alice", "wrong".getBytes(StandardCharsets.UTF_8)).resultCode);
    }
}
