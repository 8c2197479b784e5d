/*
 * Checks SOAP header authentication with the SoapDigest and SoapBasic providers. start installs
 * ServerHeaderProcessor, publishes Greeter at /digest and /basic with one provider each, and
 * stores alice's password. request builds a greet envelope, lets ClientHeaderProcessor add the
 * authentication header from the credentials in the call context, and returns the client's call
 * data. send posts an envelope to a path. The digest test checks that the password never appears
 * in the request, that the client accepts the reply, and that both a replayed request and a wrong
 * password fail. The basic test covers right, wrong and missing headers.
 */
package com.garnetor.wasp.security.soapauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnetor.security.CredentialsImpl;
import com.garnetor.security.jaas.WaspCallbackHandler;
import com.garnetor.wasp.security.SecurityServer;
import com.ixretia.wasp.webservice.CallContextImpl;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.garnetor.security.Config;
import org.garnetor.security.Credentials;
import org.garnetor.security.pstore.PStore;
import org.garnetor.xmlrpc.Message;
import org.garnetor.xmlrpc.header.HeaderProcessingException;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.webservice.Current;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class SoapAuthTest {
    /** A SOAP service that greets the caller the server authenticated. */
    public static class Greeter {
        public String greet() {
            // Greets by the name of the credentials the server received for this call.
            return "hello " + org.garnetor.security.server.Current.getInstance().getReceivedCredentials().getName();
        }
    }

    /**
     * Wraps a body element in a SOAP 1.1 envelope.
     */
    static String envelope(String body) {
        return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>";
    }

    static Document parse(byte[] xml) throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // Namespace awareness makes the soap and g prefixes resolve to their namespaces in the
            // DOM, as the header processors work on that tree.
            f.setNamespaceAware(true);
            return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            // Parser errors are rethrown as IOException, the only checked exception these helpers
            // declare.
            throw new IOException(e);
        }
    }

    static Document parse(String xml) throws IOException {
        return parse(xml.getBytes(StandardCharsets.UTF_8));
    }

    static String text(Document d) throws IOException {
        try {
            StringWriter w = new StringWriter();
            // A transformer with no stylesheet writes the whole document back out as XML text.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(d), new StreamResult(w));
            return w.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @TempDir
    File dir;

    @BeforeEach
    void start() throws Exception {
        SecurityServer.start(dir, "<headerProcessor class=\"com.garnetor.wasp.security.soapauth.ServerHeaderProcessor\"/>"
                + "<service path=\"/digest\" class=\"" + Greeter.class.getName() + "\"/>"
                + "<service path=\"/basic\" class=\"" + Greeter.class.getName() + "\"/>"
                + "<ServiceBinding name=\"/digest\"><acceptingSecurityProviders>SoapDigest</acceptingSecurityProviders></ServiceBinding>"
                + "<ServiceBinding name=\"/basic\"><acceptingSecurityProviders>SoapBasic</acceptingSecurityProviders></ServiceBinding>");
        PStore.getInstance(null).getUserStore().setUserProperties("alice", Collections.singletonMap("password", "secret"));
    }

    @AfterEach
    void stop() throws Exception {
        Current.setCallContext(null);
        Wasp.destroy();
    }

    /** The client's request envelope with its authentication header, and the client call data. */
    private String request(String provider, String password, Map[] callData) throws Exception {
        Credentials creds = new CredentialsImpl("alice", provider, "Credentials",
                new WaspCallbackHandler("alice", password, Config.getId(), null, null));
        CallContextImpl call = new CallContextImpl();
        call.getContextData().put("Stub.credentials", new Credentials[] {creds});
        Current.setCallContext(call);
        Message m = new Message(parse(envelope("<g:greet xmlns:g=\"urn:greeter\"/>")), null);
        new ClientHeaderProcessor().processOutput(m);
        // Captured after processOutput, so it holds whatever the processor stored while writing
        // the header.
        callData[0] = call.getContextData();
        // Cleared so the server side of send does not run with this client context.
        Current.setCallContext(null);
        return text(m.getDocument());
    }

    private static SecurityServer.Reply send(String path, String envelope) throws Exception {
        return new SecurityServer.Request("http://localhost" + path, envelope).send();
    }

    @Test
    void digestHeaderAuthenticatesOnceAndTheClientChecksTheAnswer() throws Exception {
        Map[] client = new Map[1];
        String req = request("SoapDigest", "secret", client);
        // The digest header must not carry the password in clear text.
        assertTrue(!req.contains("secret"), req);
        SecurityServer.Reply reply = send("/digest", req);
        assertEquals(200, reply.status, reply.text());
        assertTrue(reply.text().contains("<return>hello alice</return>"), reply.text());
        CallContextImpl call = new CallContextImpl();
        // A fresh call context loaded with the captured data lets processInput check the reply
        // against the request it answers.
        call.getContextData().putAll(client[0]);
        Current.setCallContext(call);
        new ClientHeaderProcessor().processInput(new Message(parse(reply.text()), null));   // acknowledges our nonce

        // The identical envelope is sent again. It is refused with 500, and the reply text
        // mentions replayed.
        SecurityServer.Reply replayed = send("/digest", req);
        assertEquals(500, replayed.status);
        assertTrue(replayed.text().contains("replayed"), replayed.text());
        // A new request built with a wrong password also fails with 500. It overwrites client[0],
        // which is no longer used.
        assertEquals(500, send("/digest", request("SoapDigest", "wrong", client)).status);
    }

    @Test
    void basicHeaderAuthenticates() throws Exception {
        Map[] client = new Map[1];
        assertTrue(send("/basic", request("SoapBasic", "secret", client)).text().contains("<return>hello alice</return>"));
        // In this SOAP binding a failure comes back as 500, not 401, both for a wrong password and
        // for an envelope with no authentication header at all.
        assertEquals(500, send("/basic", request("SoapBasic", "wrong", client)).status);
        assertEquals(500, send("/basic", envelope("<g:greet xmlns:g=\"urn:greeter\"/>")).status);
    }
}
