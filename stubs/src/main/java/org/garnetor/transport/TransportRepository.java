// Stand-in for the host runtime's registry of transports. A server transport that is added
// gets the server's connection handler, so the requests it accepts reach the server.
package org.garnetor.transport;

import java.util.LinkedHashMap;
import java.util.Map;
import org.garnetor.transport.server.ConnectionHandler;

public class TransportRepository {
    private final Map transports = new LinkedHashMap();
    private final Map schemes = new LinkedHashMap();
    private ConnectionHandler serverHandler;

    public synchronized void setServerHandler(ConnectionHandler handler) {
        serverHandler = handler;
        for (Object t : transports.values())
            if (((Transport) t).getType() == Transport.SERVER)
                ((Transport) t).setHandler(handler);
    }

    public synchronized void addTransport(String name, String scheme, Transport transport) {
        transports.put(name, transport);
        schemes.put(name, scheme);
        if (transport.getType() == Transport.SERVER && serverHandler != null)
            transport.setHandler(serverHandler);
    }

    public synchronized Transport getTransport(String name) {
        return (Transport) transports.get(name);
    }

    public synchronized String getScheme(String name) {
        return (String) schemes.get(name);
    }

    public synchronized Transport removeTransport(String name) {
        schemes.remove(name);
        return (Transport) transports.remove(name);
    }

    /** The names of the transports, in the order added. */
    public synchronized String[] getTransportNames() {
        return (String[]) transports.keySet().toArray(new String[transports.size()]);
    }
}
