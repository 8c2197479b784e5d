/*
 * Checks that a WS-RM source message, sent into an open output sequence, is posted again to a
 * local HTTP endpoint until its message number is removed from the source message store, and that
 * posting then stops. A JDK HttpServer counts POSTs and answers 202 with no body, so no
 * acknowledgement ever comes back over the wire. The Wasp runtime is started from a configuration,
 * and a sequence and an invocation are built against that endpoint before Source.send hands the
 * message over. Removing number 1 from the store plays the acknowledgement, and the finally block
 * shuts down Wasp and the server whatever the outcome.
 */
package com.ixretia.wasp.wsrm.feb2005.provider;

import static org.junit.jupiter.api.Assertions.*;

import com.garnetor.util.HierarchicalMap;
import com.ixretia.wasp.webservice.CallContextImpl;
import com.ixretia.wasp.webservice.ClientBookmarkImpl;
import com.ixretia.wasp.webservice.ServiceClientImpl;
import com.ixretia.wasp.wsrm.feb2005.Module;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.xml.namespace.QName;
import org.garnetor.util.LongSet;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.messaging.WaspMessageFactory;
import org.ixretia.wasp.soap.WaspSOAPMessage;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOutputSequence;
import org.ixretia.wasp.wsrm.sequence.OneWaySequence;
import org.junit.jupiter.api.Test;

/** The source sender pool resends an unacknowledged message until it is acknowledged. */
class RetransmissionTest {

    @Test
    void unacknowledgedMessageIsResentUntilAcknowledged() throws Exception {
        final AtomicInteger posts = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back from getAddress() to build
        // the client URL.
        HttpServer destination = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        destination.createContext("/svc", exchange -> {
            exchange.getRequestBody().readAllBytes();
            posts.incrementAndGet();
            // Status 202 with length -1 sends no response body, so the sender never sees an
            // acknowledgement in the reply.
            exchange.sendResponseHeaders(202, -1);
            exchange.close();
        });
        destination.start();
        Wasp.init(Collections.singletonMap("wasp.config", "wsrm-server.xml"));
        try {
            ServiceClientImpl client = new ServiceClientImpl(
                    "http://localhost:" + destination.getAddress().getPort() + "/svc", null, null);
            // The nanoTime suffix keeps the sequence identifiers of separate runs from clashing in
            // the shared registry.
            String n = String.valueOf(System.nanoTime());
            IOutputSequence sequence = (IOutputSequence) Module.getOutputRegistry().createSequence("urn:out-" + n, "wire-" + n, client, false);
            sequence.setState(OneWaySequence.State.OPEN);

            // A call context must be current before WsrmContextHolder.createClone reads it when
            // the source message is built below.
            Current.setCallContext(new CallContextImpl(new HierarchicalMap(null), null));
            WaspMessageFactory factory = new WaspMessageFactory("soap11");
            WaspSOAPMessage m = (WaspSOAPMessage) factory.createMessage();
            m.getSOAPBody().addChildElement(new QName("urn:test", "m", "t")).addTextNode("reliable");
            Invocation invocation = Invocation.createInvocation(new ClientBookmarkImpl(), client, false, false, false);
            invocation.setMessageFactory(factory);
            invocation.init();
            Policy policy = new Policy();
            // A 300 ms interval lets the original post and two resends fit well inside the 15
            // second wait.
            policy.retransmissionInterval = 300;
            SourceMessage message = ProviderImpl.messageFactory.createSourceMessage(
                    m, WsrmContextHolder.createClone(Current.getCallContext(), new HashMap()), policy, invocation, sequence, null);
            Source.send(message, sequence);

            // Polls every 50 ms for up to 15 s until there have been at least three posts: the
            // first send and at least two resends.
            long end = System.currentTimeMillis() + 15000;
            while (posts.get() < 3 && System.currentTimeMillis() < end)
                Thread.sleep(50);
            assertTrue(posts.get() >= 3, "sent " + posts.get() + " times");

            // Deleting message number 1 from the source message store plays the acknowledgement
            // for the only message in the sequence.
            Module.getSourceMessageStore().delete(sequence, new LongSet(1));
            // The pause lets a resend that was already under way arrive before the count is taken,
            // and the later second of silence shows no resend follows.
            Thread.sleep(700);
            int acknowledged = posts.get();
            Thread.sleep(1000);
            assertEquals(acknowledged, posts.get(), "resent after the acknowledgement");
        } finally {
            Wasp.destroy();
            destination.stop(0);
        }
    }
}
