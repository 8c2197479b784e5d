// Stand-in for the iReasoning SNMP agent library (com.ireasoning.protocol.snmp), not served by Maven Central:
// an agent that takes part in AgentX (RFC 2741). As master it accepts subagent sessions on the
// configured masterAgentPort (TCP) and records their Open, Register, Unregister and Close; as
// subagent it opens a session with a master (connect). Requests for subtrees registered by
// subagents are not forwarded by this stand-in.
package com.ireasoning.protocol.snmp;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.management.MBeanServer;

public class SnmpAgentX extends SnmpBaseAgent {
    static final int OPEN = 1, CLOSE = 2, REGISTER = 3, UNREGISTER = 4, RESPONSE = 18;
    static final int DUPLICATE_REGISTRATION = 263, UNKNOWN_REGISTRATION = 257, NOT_OPEN = 257;

    private final boolean master;
    private ServerSocket masterSocket;
    /** Subtrees registered by subagents, with the session that holds each. */
    private final Map<String, Integer> registrations = new ConcurrentHashMap<>();
    private final AtomicInteger sessionIds = new AtomicInteger();

    public SnmpAgentX(MBeanServer server, int port, DefaultAgentConfig config, boolean master) throws Exception {
        super(server, port, config);
        this.master = master;
    }

    public SnmpAgentX(String configFile, boolean master) throws Exception {
        this(null, -1, fileConfig(configFile), master);
    }

    /** Starts the agent as configured (the SNMP port is already answering). */
    public void start() throws IOException {
        if (master)
            startMasterAgent();
    }

    /** Accepts AgentX sessions on the configured masterAgentPort. */
    public synchronized void startMasterAgent() throws IOException {
        if (masterSocket != null)
            return;
        String ip = getConfig().getProperty("ipAddress");
        masterSocket = new ServerSocket(getConfig().getMasterAgentPort(), 50, ip == null ? null : InetAddress.getByName(ip));
        Thread t = new Thread(this::acceptSessions, "AgentX master");
        t.setDaemon(true);
        t.start();
    }

    public synchronized void stopMasterAgent() {
        try {
            if (masterSocket != null)
                masterSocket.close();
        } catch (IOException e) {
        }
        masterSocket = null;
    }

    /** The subtrees that subagents hold registered now. */
    public String[] getRegisteredSubtrees() {
        return registrations.keySet().toArray(new String[0]);
    }

    /** Opens an AgentX session with the master agent at host:port. */
    public SubAgentSession connect(String host, int port) throws IOException {
        return new SubAgentSession(new Socket(InetAddress.getByName(host), port));
    }

    private void acceptSessions() {
        ServerSocket server = masterSocket;
        while (server != null && !server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "AgentX session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        int session = 0;
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            while (true) {
                Pdu p = Pdu.read(in);
                if (p == null)
                    return;
                int error = 0;
                if (p.type == OPEN) {
                    session = sessionIds.incrementAndGet();
                } else if (session == 0 || p.session != session) {
                    error = NOT_OPEN;
                } else if (p.type == REGISTER || p.type == UNREGISTER) {
                    ByteBuffer b = p.payload;
                    // Of the four skipped bytes, priority and range_subid matter in RFC 2741:
                    // there two registrations of one subtree can coexist when their priorities
                    // differ, and a nonzero range_subid adds an upper bound. This stub ignores
                    // both, so any second Register of the same subtree is refused and a ranged
                    // registration is recorded as its bare subtree.
                    b.getInt(); // timeout/reserved, priority, range_subid, reserved
                    String subtree = Pdu.readOid(b);
                    if (p.type == REGISTER)
                        error = registrations.putIfAbsent(subtree, session) == null ? 0 : DUPLICATE_REGISTRATION;
                    else
                        error = registrations.remove(subtree, session) ? 0 : UNKNOWN_REGISTRATION;
                }
                ByteBuffer r = ByteBuffer.allocate(8);
                // Every Response here carries sysUpTime 0 and index 0, whereas an RFC 2741 master
                // puts its current sysUpTime in the response.
                r.putInt(0).putShort((short) error).putShort((short) 0);
                out.write(Pdu.encode(RESPONSE, session, p.transaction, p.packet, r.array()));
                out.flush();
                if (p.type == CLOSE)
                    return;
            }
        } catch (IOException e) {
        } finally {
            final int closed = session;
            registrations.values().removeIf(v -> v == closed);
        }
    }

    /** One AgentX PDU (network byte order). */
    static class Pdu {
        int type, session, transaction, packet;
        ByteBuffer payload;

        static Pdu read(InputStream in) throws IOException {
            byte[] header = new byte[20];
            DataInputStream d = new DataInputStream(in);
            try {
                d.readFully(header);
            } catch (java.io.EOFException e) {
                return null;
            }
            ByteBuffer h = ByteBuffer.wrap(header);
            Pdu p = new Pdu();
            // The version byte and the flags byte are skipped, so the header and body are always
            // read in network byte order. RFC 2741 lets a sender clear the NETWORK_BYTE_ORDER flag
            // (0x10) and send the multi-byte fields little-endian.
            h.get();
            p.type = h.get() & 0xFF;
            h.getShort();
            p.session = h.getInt();
            p.transaction = h.getInt();
            p.packet = h.getInt();
            byte[] body = new byte[h.getInt()];
            d.readFully(body);
            p.payload = ByteBuffer.wrap(body);
            return p;
        }

        static byte[] encode(int type, int session, int transaction, int packet, byte[] payload) {
            ByteBuffer b = ByteBuffer.allocate(20 + payload.length);
            b.put((byte) 1).put((byte) type).put((byte) 0x10).put((byte) 0);
            b.putInt(session).putInt(transaction).putInt(packet).putInt(payload.length).put(payload);
            return b.array();
        }

        static byte[] oid(String oid) {
            String[] arcs = (oid.startsWith(".") ? oid.substring(1) : oid).split("\\.");
            ByteBuffer b = ByteBuffer.allocate(4 + 4 * arcs.length);
            b.put((byte) arcs.length).put((byte) 0).put((byte) 0).put((byte) 0);
            for (String a : arcs)
                b.putInt((int) Long.parseLong(a));
            return b.array();
        }

        static String readOid(ByteBuffer b) {
            int n = b.get() & 0xFF;
            int prefix = b.get() & 0xFF;
            b.getShort();
            StringBuilder sb = new StringBuilder(prefix != 0 ? ".1.3.6.1." + prefix : "");
            for (int i = 0; i < n; i++)
                sb.append('.').append(b.getInt() & 0xFFFFFFFFL);
            return sb.toString();
        }
    }
}
