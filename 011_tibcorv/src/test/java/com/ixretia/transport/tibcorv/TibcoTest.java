/*
 * Exercises the transport end to end on a live bus. The cases cover a chunked request and reply
 * through a configured server, a proxy call to a tibrv address, fault-tolerance failover between
 * two members, and explicit CM confirmation of every chunk. Transports are either configured from
 * inline XML and started directly, or obtained from a server started with Wasp.init. The send()
 * helper runs one request through newConnection() and reads the answer.
 */
package com.ixretia.transport.tibcorv;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.garnetor.transport.Connection;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.client.Endpoint;
import org.garnetor.transport.server.ConnectionHandler;
import org.garnetor.transport.server.ServerConnection;
import org.garnetor.transport.TransportRepository;
import org.garnetor.wasp.Context;
import org.ixretia.wasp.Wasp;
import org.junit.jupiter.api.Test;

import com.garnetor.config.xml.XMLConfigurable;

class TibcoTest {
    /**
     * Builds an unstarted transport whose configuration is the root element of the given XML
     * string.
     */
    private static Tibco tibco(String xml) throws Exception {
        Tibco t = new Tibco();
        t.load(new XMLConfigurable(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement(),
                "", null, false, null));
        return t;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;)
            out.write(b);
        return out.toByteArray();
    }

    /** Keeps the body of each request it gets. */
    private static class Handler implements ConnectionHandler {
        /**
         * Capacity 10; add() throws once the queue is full, which would fail the handler.
         */
        final BlockingQueue<byte[]> bodies = new ArrayBlockingQueue<byte[]>(10);

        public void handlePost(ServerConnection c) throws IOException {
            byte[] body = readAll(c.getInputMessage());
            bodies.add(body);
        }

        public void handleGet(ServerConnection c) {}
        public void handlePut(ServerConnection c) {}
        public void handleDelete(ServerConnection c) {}
    }

    /**
     * Closing the output before asking for the input message means the request is complete when
     * the reply wait starts. For a one-way context, readAll returns once the empty or advisory
     * answer ends.
     */
    private static byte[] send(Tibco client, String path, byte[] body, Map ctx) throws IOException {
        Connection c = client.newConnection(new Endpoint("tibrv://localhost" + path), TransportMethod.POST, ctx);
        c.getOutputMessage().write(body);
        c.getOutputMessage().close();
        InputMessage reply = c.getInputMessage();
        byte[] answer = readAll(reply);
        reply.close();
        return answer;
    }

    @Test
    void messageLargerThanAChunkArrivesWholeAndInOrder() throws Exception {
        Wasp.init(Collections.singletonMap("wasp.config", "tibco-server.xml"));
        try {
            // The transport is taken from the repository, where its init() registered it.
            Tibco t = (Tibco) ((TransportRepository) Context.getInstance(TransportRepository.class)).getTransport("tibrv");
            byte[] body = new byte[1000];
            // The pattern i * 7 is truncated to a byte, so misordered chunks show up as a
            // mismatch.
            for (int i = 0; i < body.length; i++)
                body[i] = (byte) (i * 7);
            byte[] reply = send(t, "/reverse", body, new HashMap());

            assertArrayEquals(body, ReverseService.received);
            assertEquals(body.length, reply.length);
            // The reply must be the body reversed, byte for byte.
            for (int i = 0; i < body.length; i++)
                assertEquals(body[body.length - 1 - i], reply[i]);
        } finally {
            Wasp.destroy();
        }
    }

    @Test
    void clientOfATibrvAddressCallsTheServiceOverTheBus() throws Exception {
        Wasp.init(Collections.singletonMap("wasp.config", "tibco-server.xml"));
        try {
            com.garnetor.wasp.server.PingInterface ping = (com.garnetor.wasp.server.PingInterface)
                    com.ixretia.wasp.webservice.SoapHttpProxy.create("tibrv://localhost/ping",
                            com.garnetor.wasp.server.PingInterface.class, new HashMap());
            assertTrue(ping.isAlive());
        } finally {
            Wasp.destroy();
        }
    }

    @Test
    void faultToleranceGroupMakesOneMemberActive() throws Exception {
        // The %d is the member weight: a gets 10 and b gets 5, so with an active goal of 1, a is
        // expected to be active first.
        String xml = "<tibco subjectPrefix='ft' replyTimeout='5'><faultTolerance groupName='g' weight='%d' activeGoal='1'/></tibco>";
        Tibco a = tibco(String.format(xml, 10));
        Tibco b = tibco(String.format(xml, 5));
        Handler ha = new Handler();
        Handler hb = new Handler();
        a.setHandler(ha);
        b.setHandler(hb);
        a.start(null);
        b.start(null);
        Tibco client = tibco("<tibco subjectPrefix='ft' replyTimeout='5'/>");
        Map oneWay = new HashMap();
        oneWay.put("oneway.method", Boolean.TRUE);
        try {
            // Both members and the client share no dispatcher, so activation needs time to be
            // reported before the first send.
            Thread.sleep(300); // activation is reported through the dispatch queues
            send(client, "/svc", "first".getBytes(), oneWay);
            assertEquals("first", new String(ha.bodies.poll(5, TimeUnit.SECONDS)));

            // Stopping a removes it from the group, leaving b as the only member that can become
            // active.
            a.stop(); // the other member takes over
            Thread.sleep(300);
            send(client, "/svc", "second".getBytes(), oneWay);
            assertEquals("second", new String(hb.bodies.poll(5, TimeUnit.SECONDS)));
            // Each message reached exactly one member, so both queues are empty after the two
            // polls.
            assertEquals(0, ha.bodies.size() + hb.bodies.size());
        } finally {
            b.stop();
            client.stop();
        }
    }

    @Test
    void explicitConfirmationConfirmsEveryChunk() throws Exception {
        // A chunk size of 16 and a 100-byte body make 7 chunks: six of 16 bytes and one of 4.
        Tibco t = tibco("<tibco subjectPrefix='cm' cmName='cm1' chunkSize='16' replyTimeout='20' explicitConfirmation='true'/>");
        final BlockingQueue<Integer> unconfirmedBefore = new ArrayBlockingQueue<Integer>(1);
        t.setHandler(new Handler() {
            public void handlePost(ServerConnection c) throws IOException {
                readAll(c.getInputMessage());
                // Counted after the body is read but before confirm(), so all 7 chunks are still
                // unconfirmed at this point.
                unconfirmedBefore.add(t.unconfirmedChunks("cm.orders"));
                try {
                    assertTrue(((Tibco.TibcoServerConnection) c).getExplicitCMConfirmation().confirm());
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        });
        t.start(null);
        Map oneWay = new HashMap();
        oneWay.put("oneway.method", Boolean.TRUE);
        try {
            Connection c = t.newConnection(new Endpoint("tibrv://localhost/orders"), TransportMethod.POST, oneWay);
            c.getOutputMessage().write(new byte[100]);
            c.getOutputMessage().close();
            InputMessage answer = c.getInputMessage();

            // The status call blocks until the advisory for the last chunk arrives.
            assertEquals(202, answer.getStatusCode()); // waits for the last chunk's confirmation
            assertEquals(7, unconfirmedBefore.poll(20, TimeUnit.SECONDS).intValue());
            // Gives the dispatcher time to process the remaining advisories before the count is
            // checked.
            Thread.sleep(200);
            assertEquals(0, t.unconfirmedChunks("cm.orders"));
        } finally {
            t.stop();
        }
    }
}
