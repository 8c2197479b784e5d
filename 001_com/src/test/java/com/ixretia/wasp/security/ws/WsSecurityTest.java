/*
 * Tests the WS-Security engine from end to end, from a secured client message to the server's
 * verdict on it. securedRequest collects tokens and security elements into a client
 * MessageSecurity and attaches it to a ServiceClient. It then writes REQUEST through a
 * WSSecurityOutputMessage and returns the secured text captured from the wire. send posts that
 * text to /echo on the server started in startServer. There the endpoint shares the same secret
 * key and refuses any message without a signature through SignatureRequired. The tests check the
 * HTTP status and either the echoed body or the fault text.
 */
package com.ixretia.wasp.security.ws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnetor.wasp.security.SecurityServer;
import com.ixretia.wasp.security.ws.iface.WSSecurity;
import com.ixretia.wasp.security.ws.provider.WSSecurityOutputMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.garnetor.config.Configurator;
import org.garnetor.transport.RawOutputMessage;
import org.garnetor.transport.server.ConnectionHandler;
import org.garnetor.transport.server.ServerConnection;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.security.ws.IncomingValidator;
import org.ixretia.wasp.security.ws.EncryptedData;
import org.ixretia.wasp.security.ws.MessageSecurity;
import org.ixretia.wasp.security.ws.PasswordOption;
import org.ixretia.wasp.security.ws.SecurityElement;
import org.ixretia.wasp.security.ws.SecurityToken;
import org.ixretia.wasp.security.ws.UsernameToken;
import org.ixretia.wasp.security.ws.SharedSecretToken;
import org.ixretia.wasp.security.ws.Signature;
import org.ixretia.wasp.security.ws.UriReference;
import org.ixretia.wasp.security.ws.WSSecurityException;
import org.ixretia.wasp.security.ws.XPathTransform;
import org.ixretia.wasp.security.ws.conf.MessageConf;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.Registry;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 5: a message signed by the WS-Security engine passes the server's WSSecurityInterceptor;
 * a tampered or unsigned one is refused with a wsse fault.
 */
class WsSecurityTest {

    /**
     * The Echo handler pulls "hello" out of this body, so a reply containing
     * <echoed>hello</echoed> shows that the request reached the service intact or was decrypted
     * back to this form.
     */
    private static final String REQUEST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header/>"
            + "<soap:Body><e:echo xmlns:e=\"urn:echo\">hello</e:echo></soap:Body></soap:Envelope>";

    /**
     * The client and the server each wrap this one key in a SharedSecretToken named "key1", which
     * lets each side sign, verify, encrypt or decrypt for the other.
     */
    private static final SecretKey KEY = new SecretKeySpec("0123456789abcdef".getBytes(StandardCharsets.US_ASCII), "AES");

    /**
     * The server endpoint for /echo, looked up after the restart and then given its message
     * security.
     */
    private static ServiceEndpoint endpoint;

    /** Refuses a message that carries no signature. */
    public static class SignatureRequired implements IncomingValidator {
        /**
         * A null or empty signature array raises the fault code wsse:FailedCheck, which the
         * unsigned request in the first test expects to find in the reply.
         */
        public void validate(MessageConf conf) {
            if (conf.getSignatures() == null || conf.getSignatures().length == 0)
                throw new WSSecurityException("wsse:FailedCheck", "the message must be signed");
        }
    }

    /** Answers with the text of the request body it received. */
    public static class Echo implements ConnectionHandler {
        /**
         * GET, PUT and DELETE all go to handlePost, so the service answers alike whatever the
         * method.
         */
        public void handleGet(ServerConnection c) throws IOException { handlePost(c); }
        public void handlePut(ServerConnection c) throws IOException { handlePost(c); }
        public void handleDelete(ServerConnection c) throws IOException { handlePost(c); }
        public void handlePost(ServerConnection c) throws IOException {
            String in = new String(c.getInputMessage().readAllBytes(), StandardCharsets.UTF_8);
            // (?s) lets the dots match across line breaks, and the group captures the text inside
            // e:echo. For example "...<e:echo xmlns:e=\"urn:echo\">hello</e:echo>..." becomes
            // "hello". When nothing matches, replaceAll returns the whole input, and that is what
            // gets echoed.
            String text = in.replaceAll("(?s).*<e:echo[^>]*>([^<]*)</e:echo>.*", "$1");
            c.getOutputMessage().write(("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><echoed>" + text + "</echoed></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
            // Closes the output after the single write of the reply envelope.
            c.getOutputMessage().close();
        }
    }

    @BeforeAll
    static void startServer(@TempDir File dir) throws Exception {
        // the service requires the configured WS-Security provider, whose token handlers are set globally
        File config = SecurityServer.start(dir, "<securityProviderPreferences name=\"WS-Security\">"
                + "<securityTokenHandlers>com.ixretia.wasp.security.ws.impl.SymmetricKeyTokenHandler</securityTokenHandlers>"
                + "<securityTokenHandlers>com.ixretia.wasp.security.ws.impl.UsernameTokenHandler</securityTokenHandlers>"
                + "</securityProviderPreferences>"
                + "<service path=\"/echo\" class=\"" + Echo.class.getName() + "\"/>"
                + "<ServiceBinding name=\"/echo\"><acceptingSecurityProviders>WS-Security</acceptingSecurityProviders></ServiceBinding>");
        // the token handlers are read from a configuration section of a package, named [context][namespace][name]
        Wasp.destroy();
        String xml = new String(java.nio.file.Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        // Renames the config element of the file written by start so that it becomes the package
        // section the handlers are looked up in. If the text <config name="main"> does not occur,
        // replace leaves the file as it was. The server is destroyed first and restarted from the
        // rewritten file afterwards.
        java.nio.file.Files.write(config.toPath(), xml.replace("<config name=\"main\">", "<config name=\"[/][urn:wss-test][wss-test]\">")
                .getBytes(StandardCharsets.UTF_8));
        SecurityServer.restart(config);

        // the endpoint knows the shared key, wants signed requests and answers unsecured
        endpoint = Registry.getServiceEndpoint("/echo");
        // The server side has no signing token of its own; it holds the shared key as an external
        // token, requires signatures and is bound to the endpoint.
        MessageSecurity serverSecurity = new MessageSecurity();
        serverSecurity.addExternalToken(new SharedSecretToken("key1", KEY));
        serverSecurity.setValidator(new SignatureRequired());
        serverSecurity.setContextSecurity(endpoint);
    }

    @AfterAll
    static void stopServer() throws Exception {
        Wasp.destroy();
        org.garnetor.security.pstore.PStore.getInstance(null).destroy();
    }

    /**
     * Each call builds a new token and Signature with the same name and key, so one test's
     * signature state never reaches another.
     */
    private static Signature bodySignature() {
        Signature signature = new Signature(new SharedSecretToken("key1", KEY));
        signature.setSignBody();
        return signature;
    }

    /** The request as the client sends it, with the given tokens and elements in turn. */
    private static String securedRequest(Object... parts) throws IOException {
        // A new MessageSecurity for each request; the timestamp test passes its own, already
        // configured one instead.
        return securedRequest(new MessageSecurity(), parts);
    }

    private static String securedRequest(MessageSecurity security, Object... parts) throws IOException {
        ServiceClient client = ServiceClient.create("http://localhost/echo");
        client.setConfigurable(Configurator.newRuntimeConfigurable());
        // Parts are added in the order given: SecurityToken instances as tokens, anything else
        // cast to SecurityElement, so any other type fails with ClassCastException.
        for (Object part : parts) {
            if (part instanceof SecurityToken)
                security.addToken((SecurityToken) part);
            else
                security.addSecurityElement((SecurityElement) part);
        }
        security.setCallSecurity(client);

        // The output message runs against this thread's Current state. The call context, the
        // client context and processing type 1 are set here and always reset in finally, even when
        // writing fails.
        Current.setCallContext(client.getCallContext());
        Current.setServiceClientContext(client.getContext());
        Current.setProcessingType(1);
        try {
            // The secured text is read from wire only after close() has finished the output
            // message.
            ByteArrayOutputStream wire = new ByteArrayOutputStream();
            WSSecurityOutputMessage out = new WSSecurityOutputMessage(new RawOutputMessage(wire), WSSecurity.getInstance());
            out.write(REQUEST.getBytes(StandardCharsets.UTF_8));
            out.close();
            return wire.toString(StandardCharsets.UTF_8);
        } finally {
            Current.setCallContext(null);
            Current.setServiceClientContext(null);
            Current.setProcessingType(0);
        }
    }

    private static SecurityServer.Reply send(String body) throws Exception {
        SecurityServer.Request request = new SecurityServer.Request("http://localhost/echo", body);
        // The Content-Type header marks the body as XML in UTF-8, the encoding securedRequest used
        // for the text.
        request.headers.put("Content-Type", "text/xml; charset=utf-8");
        return request.send();
    }

    @Test
    void signedRequestIsAcceptedTamperedAndUnsignedAreRefused() throws Exception {
        // A secured text containing SignatureValue shows that the client really signed the body
        // before anything is sent.
        String signed = securedRequest(bodySignature());
        assertTrue(signed.contains("SignatureValue"), signed);

        SecurityServer.Reply ok = send(signed);
        assertEquals(200, ok.status, ok.text());
        assertTrue(ok.text().contains("<echoed>hello</echoed>"), ok.text());

        // Changing the signed body text breaks the signature, so the reply is a 500 with a SOAP
        // Fault.
        SecurityServer.Reply tampered = send(signed.replace(">hello<", ">hullo<"));
        assertEquals(500, tampered.status);
        assertTrue(tampered.text().contains("Fault"), tampered.text());

        // The plain REQUEST carries no wsse header at all and is refused by SignatureRequired with
        // FailedCheck.
        SecurityServer.Reply unsigned = send(REQUEST);
        assertEquals(500, unsigned.status);
        assertTrue(unsigned.text().contains("FailedCheck"), unsigned.text());
    }

    @Test
    void requestWhoseSignatureCoversTheTimestampIsAccepted() throws Exception {
        // in this draft the timestamp is a header of its own, beside wsse:Security
        MessageSecurity security = new MessageSecurity();
        // Sets the wsse and wsu namespaces, adds a timestamp header and gives it the id ts1.
        security.setWsseNamespace("http://schemas.xmlsoap.org/ws/2002/07/secext");
        security.setWsuNamespace("http://schemas.xmlsoap.org/ws/2002/07/utility");
        security.setCreateTimestampHeader();
        security.setTimestampId("ts1");
        Signature signature = bodySignature();
        // A second reference to "#ts1" with the XPath transform true() makes the signature cover
        // the timestamp header as well as the body.
        UriReference timestamp = new UriReference("#ts1");
        timestamp.addTransform(new XPathTransform("true()"));
        signature.addReference(timestamp);
        String signed = securedRequest(security, signature);
        assertTrue(signed.contains("Timestamp") && signed.contains("#ts1"), signed);

        SecurityServer.Reply reply = send(signed);
        assertEquals(200, reply.status, reply.text());
        assertTrue(reply.text().contains("<echoed>hello</echoed>"), reply.text());
    }

    @Test
    void signedAndEncryptedBodyIsDecryptedForTheService() throws Exception {
        // The body is encrypted with the same shared token that signs it; the order given to
        // securedRequest is signature first, then encryption.
        EncryptedData encryption = new EncryptedData(new SharedSecretToken("key1", KEY));
        encryption.setEncryptBody();
        String secured = securedRequest(bodySignature(), encryption);
        // Once the body is encrypted, the plain word must not appear anywhere on the wire.
        assertFalse(secured.contains("hello"), secured);

        // A 200 reply echoing hello shows that the server decrypted the body and checked its
        // signature before Echo saw it.
        SecurityServer.Reply reply = send(secured);
        assertEquals(200, reply.status, reply.text());
        assertTrue(reply.text().contains("<echoed>hello</echoed>"), reply.text());
    }

    @Test
    void usernameTokenCarriesTheNameAndOnlyADigestOfThePassword() throws Exception {
        // Only the client output is inspected here; with PasswordOption.DIGEST the token carries a
        // password digest, a nonce and a creation time.
        String secured = securedRequest(new UsernameToken("alice", "s3cret", PasswordOption.DIGEST));
        assertTrue(secured.matches("(?s).*<wsse:UsernameToken[^>]*>.*<wsse:Username>alice</wsse:Username>.*"), secured);
        assertTrue(secured.contains("#PasswordDigest") && secured.contains("Nonce") && secured.contains("Created"), secured);
        // The clear-text password must appear nowhere in the secured message.
        assertFalse(secured.contains("s3cret"), secured);
    }
}
