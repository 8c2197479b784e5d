/*
 * Checks mutual TLS. start installs SSLInterceptor and the /who service and stores self-signed
 * keys for the server and for bob in the protected store. It then rewrites the configuration to
 * add an https Jetty transport that uses the server key and requires client certificates,
 * restarts, and looks the transport up. call builds a one-off TLS context that presents the
 * client's key and trusts only the server's certificate. bob is greeted by name, while a client
 * whose certificate was never stored fails.
 */
package com.garnetor.wasp.security.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garnetor.transport.https.server.Jettys;
import com.garnetor.wasp.security.SecurityServer;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.nio.file.Files;
import org.garnetor.transport.TransportRepository;
import org.garnetor.wasp.Context;
import org.ixretia.wasp.Wasp;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpsTest {
    @TempDir
    File dir;
    Jettys https;
    Object[] server;
    Object[] bob;

    @BeforeEach
    void start() throws Exception {
        File config = SecurityServer.start(dir, "<interceptor class=\"com.garnetor.wasp.security.ssl.SSLInterceptor\"/>"
                + "<service path=\"/who\" class=\"com.garnetor.wasp.security.SecurityServer$WhoAmI\"/>");
        // selfSigned returns an array with the private key at index 0 and the certificate at index
        // 1, as call casts them.
        server = SecurityServer.selfSigned("localhost");
        SecurityServer.storeKey("server", "srvpw", server);
        bob = SecurityServer.selfSigned("bob");
        SecurityServer.storeKey("bob", "bobpw", bob);
        // the server's HTTPS transport, named in its configuration, starts with its key from the protected store
        Wasp.destroy();
        String xml = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        // The transport element goes just before the closing config tag. It names the stored key
        // by alias and password and requires client authentication. The actual port is read back
        // later with getPort.
        Files.write(config.toPath(), xml.replace("</config>", "<transport name=\"https\" className=\"com.garnetor.transport.https.server.Jettys\""
                + " scheme=\"https\" port=\"0\" alias=\"server\" password=\"srvpw\" needsClientAuth=\"true\"/></config>").getBytes(StandardCharsets.UTF_8));
        SecurityServer.restart(config);
        // The running transport is fetched by its configured name "https", so call can find its
        // port.
        https = (Jettys) ((TransportRepository) Context.getInstance(TransportRepository.class.getName())).getTransport("https");
    }

    @AfterEach
    void stop() {
        Wasp.destroy();
    }

    /** A request with the client's key and certificate; the answer's text. */
    private String call(Object[] client) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty in-memory store. The password "pw" below must match
        // the one given to kmf.init.
        keys.load(null, null);
        keys.setKeyEntry("me", (PrivateKey) client[0], "pw".toCharArray(), new Certificate[] {(Certificate) client[1]});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "pw".toCharArray());
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        // The trust store holds only the server's self-signed certificate, so the client trusts
        // this server alone.
        trust.setCertificateEntry("server", (X509Certificate) server[1]);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + https.getPort() + "/who").openConnection();
        c.setSSLSocketFactory(ssl.getSocketFactory());
        // The hostname check is turned off because the server certificate was made for localhost
        // while the url uses 127.0.0.1.
        c.setHostnameVerifier((host, session) -> true);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write("hi".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void servesWithTheStoredKeyAndMapsTheClientCertificateToItsUser() throws Exception {
        // bob's certificate is the one stored with his key, and the server greets him by that user
        // name.
        assertEquals("hello bob: hi", call(bob));

        Object[] stranger = SecurityServer.selfSigned("stranger");   // not in the protected store
        // The server refuses a certificate that is not in its store, and the client sees the
        // failure as an IOException.
        assertThrows(IOException.class, () -> call(stranger));
    }
}
