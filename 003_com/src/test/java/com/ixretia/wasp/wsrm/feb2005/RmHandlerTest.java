/*
 * Drives the RM handler from the server's DefaultServerHandlers chain directly, one SOAP message
 * at a time. receive sets this thread's Current state: processing type 2, the endpoint context,
 * and a call context holding addressing headers and the protocol. It wraps the message in a
 * WaspSOAPMessageContext and calls handleRequest. It returns the message left in the context or,
 * when that is null, the last output sent through the bookmark. Helpers build CreateSequence and
 * Sequence messages, and sequence state is read back through Module.getInputRegistry(). The server
 * starts once from wsrm-server.xml, and the shared Recorder collects delivered bodies across all
 * tests.
 */
package com.ixretia.wasp.wsrm.feb2005;

import static org.junit.jupiter.api.Assertions.*;

import com.garnetor.util.HierarchicalMap;
import com.ixretia.wasp.webservice.CallContextImpl;
import com.ixretia.wasp.webservice.ServerBookmarkImpl;
import com.ixretia.wasp.webservice.ServiceEndpointImpl;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.xml.messaging.OnewayListener;
import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import org.garnetor.wasp.Context;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.addressing.AddressingHeaders;
import org.ixretia.wasp.handler.HandlerRepository;
import org.ixretia.wasp.messaging.WaspMessageFactory;
import org.ixretia.wasp.rpc.handler.soap.WaspSOAPMessageContext;
import org.ixretia.wasp.soap.WaspSOAPMessage;
import org.ixretia.wasp.webservice.Current;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The RM handler in the server's handler chain, as the server runs it for each SOAP message. */
class RmHandlerTest {
    /**
     * The namespaces used for the headers and bodies these tests build.
     */
    static final String RM = "http://schemas.xmlsoap.org/ws/2005/02/rm";
    static final String WSA = "http://schemas.xmlsoap.org/ws/2004/08/addressing";

    /** The service: records the messages delivered to it. */
    public static class Recorder implements OnewayListener {
        /**
         * Synchronized because delivery may happen on a thread other than the test's own, as in
         * the in-order test.
         */
        final List received = Collections.synchronizedList(new ArrayList());

        public void onMessage(SOAPMessage m) {
            try {
                // Records the trimmed body text; if reading it fails, the exception text is stored
                // instead, so a failed assertion shows the cause.
                received.add(m.getSOAPBody().getTextContent().trim());
            } catch (Exception e) {
                received.add(e.toString());
            }
        }
    }

    /**
     * One Recorder serves every test as the service of the /rm endpoint, so tests that count
     * deliveries clear it first.
     */
    static Recorder service = new Recorder();
    static ServiceEndpointImpl endpoint;
    static WaspMessageFactory factory;

    @BeforeAll
    static void start() throws Exception {
        Wasp.init(Collections.singletonMap("wasp.config", "wsrm-server.xml"));
        // The endpoint whose context receive installs for every message, and the SOAP 1.1 factory
        // used to build the requests.
        endpoint = new ServiceEndpointImpl("/rm", service);
        factory = new WaspMessageFactory("soap11");
    }

    @AfterAll
    static void stop() {
        Wasp.destroy();
    }

    /**
     * Takes the handler instance from the server's chain rather than creating one, so the tests
     * use the configured module state; it throws AssertionError when the chain has no RM Handler.
     */
    static Handler rmHandler() {
        HandlerRepository.HandlerChainRepresentation chain =
                ((HandlerRepository) Context.getInstance("wasp.core.jaxrpc_handler_repository")).getHandlerChain("DefaultServerHandlers");
        for (int i = 0; i < chain.getHandlersCount(); i++)
            if (chain.getHandler(i).getHandlerClass() == com.ixretia.wasp.wsrm.feb2005.Handler.class)
                return chain.getHandler(i).getHandler();
        throw new AssertionError("no RM handler");
    }

    /** Runs the message through the RM handler as the server's chain does; returns the message after it. */
    static SOAPMessage receive(SOAPMessage m) throws Exception {
        return receive(m, null);
    }

    /** As receive; faults go to faultTo (null: back on the connection). */
    static SOAPMessage receive(SOAPMessage m, String faultTo) throws Exception {
        return receive(m, faultTo, true);
    }

    /** As receive; without addressing, the message comes with no WS-Addressing headers. */
    static SOAPMessage receive(SOAPMessage m, String faultTo, boolean addressing) throws Exception {
        // Processing type 2 and the endpoint context are set before the handler runs and are left
        // on the thread afterwards.
        Current.setProcessingType(2);
        Current.setServiceEndpointContext(endpoint.getContext());
        HierarchicalMap data = new HierarchicalMap(null);
        AddressingHeaders in = new AddressingHeaders();
        // Each call gets its own new message ID.
        in.messageID = AddressingHeaders.generateUniqueMessageID();
        if (faultTo != null)
            in.faultTo = new org.ixretia.wasp.addressing.EndpointReference(faultTo);
        // Without addressing, "addressing.input" is left out of the call data entirely, not stored
        // as an empty header set.
        if (addressing)
            data.put("addressing.input", in);
        data.put("wasp.xml.protocol", "soap11");
        Current.setCallContext(new CallContextImpl(data, null));
        final ServerBookmarkImpl[] bookmark = new ServerBookmarkImpl[1];
        // The lambda creates the ServerBookmarkImpl only when the handler asks for one; the array
        // lets receive read it after handleRequest returns.
        WaspSOAPMessageContext ctx = new WaspSOAPMessageContext(m, () -> bookmark[0] = new ServerBookmarkImpl());
        ctx.setProperty("MessageSourceImpl.headerPresent", Boolean.TRUE);
        rmHandler().handleRequest(ctx);
        // a message the handler sent itself (e.g. a fault to the FaultTo address)
        if (ctx.getMessage() == null && bookmark[0] != null && bookmark[0].getLastOutput() != null)
            return bookmark[0].getLastOutput().getSoapMessage();
        return ctx.getMessage();
    }

    static String text(SOAPMessage m) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        m.writeTo(out);
        return out.toString("UTF-8");
    }

    /**
     * Sends a CreateSequence whose AcksTo is the anonymous address and returns the Identifier of
     * the response. When no CreateSequenceResponse comes back, the test fails and shows the whole
     * answer.
     */
    static String createSequence() throws Exception {
        WaspSOAPMessage m = (WaspSOAPMessage) factory.createMessage();
        m.setSOAPAction(RM + "/CreateSequence");
        SOAPElement cs = m.getSOAPBody().addChildElement(new QName(RM, "CreateSequence", "wsrm"));
        cs.addChildElement(new QName(RM, "AcksTo", "wsrm")).addChildElement(new QName(WSA, "Address", "wsa"))
                .addTextNode(WSA + "/role/anonymous");
        SOAPMessage answer = receive(m);
        java.util.Iterator found = answer.getSOAPBody().getChildElements(new QName(RM, "CreateSequenceResponse"));
        assertTrue(found.hasNext(), text(answer));
        SOAPElement csr = (SOAPElement) found.next();
        return ((SOAPElement) csr.getChildElements(new QName(RM, "Identifier")).next()).getValue();
    }

    /**
     * Builds an application message with a Sequence header carrying the wire id and the message
     * number, and a body element t:m whose text Recorder later records.
     */
    static SOAPMessage message(String wireId, long number, String body) throws Exception {
        WaspSOAPMessage m = (WaspSOAPMessage) factory.createMessage();
        m.setSOAPAction("urn:echo");
        SOAPHeaderElement seq = m.getSOAPHeader().addHeaderElement(new QName(RM, "Sequence", "wsrm"));
        seq.addChildElement(new QName(RM, "Identifier", "wsrm")).addTextNode(wireId);
        seq.addChildElement(new QName(RM, "MessageNumber", "wsrm")).addTextNode(String.valueOf(number));
        m.getSOAPBody().addChildElement(new QName("urn:test", "m", "t")).addTextNode(body);
        return m;
    }

    @Test
    void createSequenceGetsACreateSequenceResponse() throws Exception {
        String id = createSequence();
        assertNotNull(id);
        assertFalse(id.isEmpty());
    }

    @Test
    void createSequenceWithoutAddressingHeadersGetsACreateSequenceResponse() throws Exception {
        WaspSOAPMessage m = (WaspSOAPMessage) factory.createMessage();
        m.setSOAPAction(RM + "/CreateSequence");
        m.getSOAPBody().addChildElement(new QName(RM, "CreateSequence", "wsrm")).addChildElement(new QName(RM, "AcksTo", "wsrm"))
                .addChildElement(new QName(WSA, "Address", "wsa")).addTextNode(WSA + "/role/anonymous");
        String answer = text(receive(m, null, false));
        assertTrue(answer.contains("CreateSequenceResponse"), answer);
    }

    @Test
    void messagesAreDeliveredOnceAndInOrder() throws Exception {
        String id = createSequence();
        service.received.clear();
        // each message comes on its own connection; the second waits until the first is delivered
        java.util.concurrent.ExecutorService connections = java.util.concurrent.Executors.newCachedThreadPool();
        // Message 2 is sent on another thread and given 500 ms to arrive first. Message 1 and then
        // a duplicate of it follow on this thread, and the second future gets up to 20 s to
        // finish.
        java.util.concurrent.Future second = connections.submit(() -> receive(message(id, 2, "second")));
        Thread.sleep(500);
        SOAPMessage ack = receive(message(id, 1, "first"));
        receive(message(id, 1, "first"));
        second.get(20, java.util.concurrent.TimeUnit.SECONDS);
        connections.shutdown();
        Thread.sleep(300);
        // Exactly ["first", "second"] shows both properties: the duplicate of 1 was delivered
        // once, and 2 waited for 1. The 300 ms pause before this lets the last delivery finish.
        assertEquals(List.of("first", "second"), new ArrayList(service.received));
        assertTrue(text(ack).contains("SequenceAcknowledgement"), text(ack));
    }

    @Test
    void ackRequestedIsAnsweredWithTheReceivedNumbers() throws Exception {
        String id = createSequence();
        receive(message(id, 1, "one"));
        WaspSOAPMessage m = (WaspSOAPMessage) factory.createMessage();
        m.getSOAPHeader().addHeaderElement(new QName(RM, "AckRequested", "wsrm"))
                .addChildElement(new QName(RM, "Identifier", "wsrm")).addTextNode(id);
        String answer = text(receive(m));
        // After message 1 has arrived, the acknowledgement range must end at Upper="1".
        assertTrue(answer.contains("SequenceAcknowledgement") && answer.contains("Upper=\"1\""), answer);
    }

    @Test
    void lastMessageCompletesTheSequence() throws Exception {
        String id = createSequence();
        receive(message(id, 1, "one"));
        WaspSOAPMessage last = (WaspSOAPMessage) factory.createMessage();
        last.setSOAPAction(RM + "/LastMessage");
        SOAPHeaderElement seq = last.getSOAPHeader().addHeaderElement(new QName(RM, "Sequence", "wsrm"));
        seq.addChildElement(new QName(RM, "Identifier", "wsrm")).addTextNode(id);
        seq.addChildElement(new QName(RM, "MessageNumber", "wsrm")).addTextNode("2");
        // Message 2 carries LastMessage, so the sequence length becomes 2. The loop below polls
        // every 50 ms for up to 10 s until the state is COMPLETED.
        seq.addChildElement(new QName(RM, "LastMessage", "wsrm"));
        receive(last);
        org.ixretia.wasp.wsrm.feb2005.sequence.IInputSequence in = Module.getInputRegistry().getSequenceFromWireId(id);
        long end = System.currentTimeMillis() + 10000;
        while (in.getState() != org.ixretia.wasp.wsrm.sequence.OneWaySequence.State.COMPLETED && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertEquals(2, in.getLength());
        assertEquals(org.ixretia.wasp.wsrm.sequence.OneWaySequence.State.COMPLETED, in.getState());
    }

    @Test
    void terminateSequenceEndsTheSequence() throws Exception {
        String id = createSequence();
        WaspSOAPMessage m = (WaspSOAPMessage) factory.createMessage();
        m.setSOAPAction(RM + "/TerminateSequence");
        m.getSOAPBody().addChildElement(new QName(RM, "TerminateSequence", "wsrm"))
                .addChildElement(new QName(RM, "Identifier", "wsrm")).addTextNode(id);
        // The sequence exists and is not terminated before TerminateSequence is sent.
        assertFalse(Module.getInputRegistry().getSequenceFromWireId(id).getState() == org.ixretia.wasp.wsrm.sequence.OneWaySequence.State.TERMINATED);
        receive(m);
        org.ixretia.wasp.wsrm.feb2005.sequence.IInputSequence seq = Module.getInputRegistry().getSequenceFromWireId(id);
        // After termination the registry may either drop the sequence (null) or keep it in state
        // TERMINATED; both are accepted.
        assertTrue(seq == null || seq.getState() == org.ixretia.wasp.wsrm.sequence.OneWaySequence.State.TERMINATED);
    }

    @Test
    void inactiveSequenceEndsAfterItsInactivityTimeout() throws Exception {
        org.ixretia.wasp.policy.EffectivePolicy ep = new org.ixretia.wasp.policy.EffectivePolicy();
        // An Observed inactivity timeout of 300 ms, set as the default-domain policy before the
        // sequence is created, so the new sequence picks it up.
        ep.add(new org.ixretia.wasp.wsrm.feb2005.policy.InactivityTimeoutAssertion(300, org.ixretia.wasp.policy.PolicyUsage.OBSERVED));
        org.ixretia.wasp.policy.PolicyManager.setPolicy(new org.ixretia.wasp.policy.DefaultDomainExpression(), ep);
        try {
            String id = createSequence();
            long end = System.currentTimeMillis() + 15000;
            org.ixretia.wasp.wsrm.feb2005.sequence.IInputSequence seq = Module.getInputRegistry().getSequenceFromWireId(id);
            assertFalse(seq.isExpired());
            // Polls every 100 ms for up to 15 s; the sequence counts as ended once it is expired
            // or gone from the registry.
            while (seq != null && !seq.isExpired() && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                seq = Module.getInputRegistry().getSequenceFromWireId(id);
            }
            assertTrue(seq == null || seq.isExpired(), "the sequence is still open");
        } finally {
            // Clears the default-domain policy even when the test fails, so later tests see the
            // default timeout again.
            org.ixretia.wasp.policy.PolicyManager.setPolicy(new org.ixretia.wasp.policy.DefaultDomainExpression(), null);
        }
    }

    @Test
    void unknownSequenceGetsTheUnknownSequenceFault() throws Exception {
        // The wire id belongs to no sequence. A FaultTo address is given, so the fault may come
        // back as the bookmark's last output rather than in the context.
        SOAPMessage answer = receive(message("urn:no-such-sequence", 1, "x"), "http://localhost:9/faults");
        assertTrue(answer.getSOAPBody().hasFault());
        assertTrue(text(answer).contains("UnknownSequence"), text(answer));
    }

    /** A one-way service of the configuration takes a sequence's messages through the server. */
    @Test
    void oneWayServiceTakesSequenceMessages() throws Exception {
        // Unlike the other tests, this one goes over the server's HTTP path to the configured
        // one-way service at /rm/oneway.
        String created = post(RM + "/CreateSequence", "<wsrm:CreateSequence><wsrm:AcksTo><wsa:Address>" + WSA
                + "/role/anonymous</wsa:Address></wsrm:AcksTo></wsrm:CreateSequence>", "").text();
        assertTrue(created.contains("CreateSequenceResponse"), created);
        // The greedy leading .* picks the last Identifier element, with or without a prefix. For
        // example "...<wsrm:Identifier>urn:x</wsrm:Identifier>..." yields "urn:x".
        String id = created.replaceAll("(?s).*<(\\w+:)?Identifier>([^<]*)<.*", "$2");
        com.garnetor.wasp.security.SecurityServer.Reply sent = post("urn:t:m", "<t:m xmlns:t=\"urn:t\">one</t:m>",
                "<wsrm:Sequence><wsrm:Identifier>" + id + "</wsrm:Identifier><wsrm:MessageNumber>1</wsrm:MessageNumber></wsrm:Sequence>");
        assertTrue(sent.status < 300, sent.status + " " + sent.text());
        // The service is looked up from the server as the instance configured at /rm/oneway, which
        // is not the static service field; it must hold exactly the one delivered body.
        assertEquals(Collections.singletonList("one"), ((Recorder) Wasp.getService("/rm/oneway")).received);
    }

    /** A SOAP request with WS-Addressing headers (and more) to the one-way service, sent to the server. */
    static com.garnetor.wasp.security.SecurityServer.Reply post(String action, String body, String headers) throws Exception {
        // The envelope carries wsa:Action, a random urn:uuid MessageID, To and an anonymous
        // ReplyTo, followed by any extra headers such as wsrm:Sequence. The same action is
        // repeated in the quoted SOAPAction HTTP header.
        com.garnetor.wasp.security.SecurityServer.Request r = new com.garnetor.wasp.security.SecurityServer.Request(
                "http://localhost/rm/oneway", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:wsa=\""
                + WSA + "\" xmlns:wsrm=\"" + RM + "\"><s:Header><wsa:Action>" + action + "</wsa:Action><wsa:MessageID>urn:uuid:"
                + java.util.UUID.randomUUID() + "</wsa:MessageID><wsa:To>http://localhost/rm/oneway</wsa:To><wsa:ReplyTo><wsa:Address>"
                + WSA + "/role/anonymous</wsa:Address></wsa:ReplyTo>" + headers + "</s:Header><s:Body>" + body + "</s:Body></s:Envelope>");
        r.headers.put("Content-Type", "text/xml; charset=utf-8");
        r.headers.put("SOAPAction", "\"" + action + "\"");
        return r.send();
    }
}
