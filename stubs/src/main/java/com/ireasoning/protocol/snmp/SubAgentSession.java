// Stand-in for the iReasoning SNMP agent library (com.ireasoning.protocol.snmp), not served by Maven Central:
// a subagent's AgentX session with a master agent (RFC 2741 Open, Register, Unregister, Close).
package com.ireasoning.protocol.snmp;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SubAgentSession {
    private final Socket socket;
    private final int sessionId;
    private int packetId;
    private final List<String> registered = new ArrayList<>();

    SubAgentSession(Socket socket) throws IOException {
        this.socket = socket;
        byte[] descr = "SNMP subagent".getBytes(StandardCharsets.US_ASCII);
        byte[] id = SnmpAgentX.Pdu.oid("0.0");
        ByteBuffer b = ByteBuffer.allocate(4 + id.length + 4 + ((descr.length + 3) / 4) * 4);
        b.put((byte) 0).put(new byte[3]).put(id).putInt(descr.length).put(descr);
        SnmpAgentX.Pdu r = request(SnmpAgentX.OPEN, 0, b.array());
        if (error(r) != 0) {
            socket.close();
            throw new IOException("AgentX master refused the session: error " + error(r));
        }
        sessionId = r.session;
    }

    private synchronized SnmpAgentX.Pdu request(int type, int session, byte[] payload) throws IOException {
        int packet = ++packetId;
        socket.getOutputStream().write(SnmpAgentX.Pdu.encode(type, session, 0, packet, payload));
        socket.getOutputStream().flush();
        SnmpAgentX.Pdu r = SnmpAgentX.Pdu.read(socket.getInputStream());
        if (r == null || r.type != SnmpAgentX.RESPONSE || r.packet != packet)
            throw new IOException("No AgentX response");
        return r;
    }

    private static int error(SnmpAgentX.Pdu response) {
        response.payload.getInt();
        return response.payload.getShort() & 0xFFFF;
    }

    private byte[] subtree(String subtree) {
        byte[] oid = SnmpAgentX.Pdu.oid(subtree);
        return ByteBuffer.allocate(4 + oid.length).put(new byte[] {0, (byte) 127, 0, 0}).put(oid).array();
    }

    /** Registers a subtree with the master; its registration index, or -1 when refused. */
    public synchronized int register(String subtree) {
        try {
            if (error(request(SnmpAgentX.REGISTER, sessionId, subtree(subtree))) != 0)
                return -1;
        } catch (IOException e) {
            return -1;
        }
        registered.add(subtree);
        return registered.size() - 1;
    }

    public synchronized void unregister(int index) throws IOException {
        String subtree = registered.get(index);
        int error = error(request(SnmpAgentX.UNREGISTER, sessionId, subtree(subtree)));
        if (error != 0)
            throw new IOException("AgentX unregister of " + subtree + " failed: error " + error);
    }

    public synchronized void close() {
        try {
            request(SnmpAgentX.CLOSE, sessionId, new byte[] {1, 0, 0, 0});
        } catch (IOException e) {
        }
        try {
            socket.close();
        } catch (IOException e) {
        }
    }
}
