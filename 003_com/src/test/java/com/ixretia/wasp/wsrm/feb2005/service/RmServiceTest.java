/*
 * Exercises a WS-RM message service end to end over HTTP, using the February 2005 namespace. A
 * ServedServlet started once from a configuration publishes Recorder at /rm/Recorder. The tests
 * post hand-built SOAP envelopes carrying WS-Addressing and WS-RM headers: post sends one envelope
 * and returns the response text, and createSequence and message build on it. Recorder's list is
 * static, so its answers also carry texts from earlier tests. The cases cover offered replies
 * resent to a ReplyTo listener, unknown and terminated sequences, expiry and inactivity, and a
 * client-side output sequence.
 */
package com.ixretia.wasp.wsrm.feb2005.service;

import static org.junit.jupiter.api.Assertions.*;

import com.ixretia.transport.servlet.server.ServedServlet;
import com.ixretia.wasp.webservice.ServiceClientImpl;
import com.ixretia.wasp.wsrm.feb2005.Module;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import javax.xml.messaging.ReqRespListener;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import org.ixretia.wasp.messaging.WaspMessageFactory;
import org.ixretia.wasp.messaging.WaspProviderConnection;
import org.ixretia.wasp.soap.WaspSOAPMessage;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOutputSequence;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** WS-RM by use: a message service published by the server's configuration, reached over HTTP. */
class RmServiceTest {
    /**
     * The WS-RM namespace, bound to the wsrm prefix and used as the base of the CreateSequence and
     * TerminateSequence actions.
     */
    static final String RM = "http://schemas.xmlsoap.org/ws/2005/02/rm";
    /**
     * The WS-Addressing anonymous address, used for ReplyTo and AcksTo when a sequence is created.
     */
    static final String ANON = "http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous";

    /** The user's service: records the text of each message and answers the list so far. */
    public static class Recorder implements ReqRespListener {
        /**
         * Shared by all calls and all tests; access is guarded by synchronizing on the list
         * itself.
         */
        static final List<String> received = new ArrayList<>();

        public SOAPMessage onMessage(SOAPMessage m) {
            try {
                String answer;
                // Adding and joining under one lock makes the answer match the list as it stood
                // right after this message was added.
                synchronized (received) {
                    received.add(m.getSOAPBody().getTextContent().trim());
                    answer = "delivered:" + String.join(",", received);
                }
                SOAPMessage out = new WaspMessageFactory("soap11").createMessage();
                out.getSOAPBody().addChildElement("answer", "u", "urn:rmuser").addTextNode(answer);
                return out;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    static ServedServlet server;
    static String url;

    @BeforeAll
    static void start() throws Exception {
        // The server's base URL is joined with the service path that the configuration publishes.
        server = new ServedServlet("wsrm-service-server.xml", "127.0.0.1");
        url = server.base + "/rm/Recorder";
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    static String post(String action, String headers, String body) throws Exception {
        // Each envelope gets a fresh MessageID taken from nanoTime; headers are inserted after
        // wsa:To and the body inside s:Body.
        String xml = "<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/' xmlns:wsa='http://schemas.xmlsoap.org/ws/2004/08/addressing'"
                + " xmlns:wsrm='" + RM + "'><s:Header><wsa:Action>" + action + "</wsa:Action><wsa:MessageID>urn:uuid:" + System.nanoTime()
                + "</wsa:MessageID><wsa:To>" + url + "</wsa:To>" + headers + "</s:Header><s:Body>" + body + "</s:Body></s:Envelope>";
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        c.setRequestProperty("SOAPAction", "\"" + action + "\"");
        c.getOutputStream().write(xml.getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        (c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).transferTo(answer);
        return answer.toString("UTF-8");
    }

    /**
     * The extra string goes inside wsrm:CreateSequence, for example an Offer or an Expires
     * element.
     */
    static String createSequence(String extra) throws Exception {
        String answer = post(RM + "/CreateSequence", "<wsa:ReplyTo><wsa:Address>" + ANON + "</wsa:Address></wsa:ReplyTo>",
                "<wsrm:CreateSequence><wsrm:AcksTo><wsa:Address>" + ANON + "</wsa:Address></wsrm:AcksTo>" + extra + "</wsrm:CreateSequence>");
        // The trailing space keeps names such as wsrm:SequenceAcknowledgement from matching the
        // Sequence header check.
        assertTrue(answer.contains("CreateSequenceResponse") && !answer.contains("wsrm:Sequence "), answer);
        // (?s) lets .* span newlines, and the greedy leading .* picks the last wsrm:Identifier in
        // the answer; with no identifier the whole answer comes back unchanged.
        return answer.replaceAll("(?s).*<wsrm:Identifier>([^<]*)<.*", "$1");
    }

    /**
     * The addresses string, such as From and ReplyTo, goes into the header ahead of the
     * wsrm:Sequence element.
     */
    static String message(String sequence, long number, String text, String addresses) throws Exception {
        return post("urn:rmuser:record", addresses + "<wsrm:Sequence><wsrm:Identifier>" + sequence + "</wsrm:Identifier><wsrm:MessageNumber>"
                + number + "</wsrm:MessageNumber></wsrm:Sequence>", "<u:record xmlns:u='urn:rmuser'>" + text + "</u:record>");
    }

    @Test
    void offeredRepliesGoToReplyToUntilAcknowledged() throws Exception {
        // Counts every post the service makes to the reply listener.
        AtomicInteger posts = new AtomicInteger();
        HttpServer listener = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        listener.createContext("/replies", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // While empty, the listener answers 202 with no body, so nothing is acknowledged.
            byte[] ack = new byte[0];
            // acknowledges from its third post on
            if (posts.incrementAndGet() >= 3)
                ack = ("<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/' xmlns:wsrm='" + RM + "'><s:Header>"
                        + "<wsrm:SequenceAcknowledgement><wsrm:Identifier>" + body.replaceAll("(?s).*<wsrm:Identifier>([^<]*)<.*", "$1")
                        + "</wsrm:Identifier><wsrm:AcknowledgementRange Lower='1' Upper='1'/></wsrm:SequenceAcknowledgement></s:Header><s:Body/></s:Envelope>")
                        .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml");
            // Status 200 with the acknowledgement as body; otherwise 202 with -1, and writing the
            // empty array then sends nothing.
            exchange.sendResponseHeaders(ack.length == 0 ? 202 : 200, ack.length == 0 ? -1 : ack.length);
            exchange.getResponseBody().write(ack);
            exchange.close();
        });
        listener.start();
        try {
            // The Offer gives the server an identifier to use for the sequence that carries
            // replies back.
            String id = createSequence("<wsrm:Offer><wsrm:Identifier>urn:offer-" + System.nanoTime() + "</wsrm:Identifier></wsrm:Offer>");
            String to = "<wsa:Address>http://127.0.0.1:" + listener.getAddress().getPort() + "/replies</wsa:Address>";
            // From and ReplyTo both point at the listener, so the reply to message 1 is posted
            // there.
            message(id, 1, "offered", "<wsa:From>" + to + "</wsa:From><wsa:ReplyTo>" + to + "</wsa:ReplyTo>");
            long end = System.currentTimeMillis() + 10000;
            while (posts.get() < 3 && System.currentTimeMillis() < end)
                Thread.sleep(50);
            // Exactly three: the first post and two resends, with the third one answered by the
            // acknowledgement.
            assertEquals(3, posts.get());
            // A further second with no new post shows that resending stopped once the
            // acknowledgement came back.
            Thread.sleep(1000);
            assertEquals(3, posts.get(), "sent again after the acknowledgement");
        } finally {
            listener.stop(0);
        }
    }

    @Test
    void unknownSequenceIsAnsweredWithTheFault() throws Exception {
        // This identifier was never created by a CreateSequence, so the service must answer with
        // the fault.
        assertTrue(message("urn:no-such-sequence", 1, "x", "").contains("UnknownSequence"));
    }

    @Test
    void terminatedSequenceTakesNoMoreMessages() throws Exception {
        String id = createSequence("");
        assertTrue(message(id, 1, "before", "").contains("before"));
        // The answer to TerminateSequence itself is not checked; only the effect on the next
        // message is.
        post(RM + "/TerminateSequence", "", "<wsrm:TerminateSequence><wsrm:Identifier>" + id + "</wsrm:Identifier></wsrm:TerminateSequence>");
        String answer = message(id, 2, "after", "");
        // The answer must carry the fault and not Recorder's answer, which would contain the text
        // "after".
        assertTrue(answer.contains("SequenceTerminated") && !answer.contains("after"), answer);
    }

    @Test
    void sequenceEndsAfterTheConfiguredInactivityOrItsExpiry() throws Exception {
        String inactive = createSequence("");
        // PT1S is an XML Schema duration of one second.
        String expiring = createSequence("<wsrm:Expires>PT1S</wsrm:Expires>");
        assertTrue(message(expiring, 1, "in time", "").contains("in time"));
        // After 1.5 s the one-second expiry has passed, even though the sequence was used just
        // before.
        Thread.sleep(1500);
        assertTrue(message(expiring, 2, "late", "").contains("UnknownSequence"));
        Thread.sleep(1500);
        // The sequence created first has now been idle about three seconds, which the test expects
        // to be longer than the configured inactivity timeout.
        assertTrue(message(inactive, 1, "idle", "").contains("UnknownSequence"));
    }

    @Test
    void clientMessagesGoInASequence() throws Exception {
        ServiceClientImpl client = new ServiceClientImpl(url, null, null);
        // No wire identifier is given here; the last assertion expects one with the prefix req: to
        // be assigned during the call.
        IOutputSequence sequence = (IOutputSequence) Module.getOutputRegistry().createSequence("urn:client-" + System.nanoTime(), null, client, true);
        sequence.setActive(true);
        WaspSOAPMessage m = (WaspSOAPMessage) new WaspMessageFactory("soap11").createMessage();
        m.setSOAPAction("urn:rmuser:record");
        m.getSOAPBody().addChildElement(new QName("urn:rmuser", "record", "u")).addTextNode("reliable");
        // The call goes through the same client the active sequence was created for, so the
        // message travels inside that sequence.
        SOAPMessage answer = new WaspProviderConnection().call(m, client);
        assertTrue(answer.getSOAPBody().getTextContent().contains("reliable"));
        assertTrue(sequence.getWireId().startsWith("req:"), sequence.getWireId());
    }
}
