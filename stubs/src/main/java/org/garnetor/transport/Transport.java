// Stand-in for the host runtime's transport contract: a server transport hands accepted
// requests to its ConnectionHandler; a client transport opens connections.
package org.garnetor.transport;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;
import org.garnetor.config.Configurable;
import org.garnetor.transport.client.ClientConnection;
import org.garnetor.transport.client.Endpoint;
import org.garnetor.transport.server.ConnectionHandler;

public interface Transport {
    /** getType() of a server transport. */
    int SERVER = 1;

    void load(Configurable config);
    void start(URI endpoint) throws TransportStartException;
    void stop();
    boolean isStarted();
    ConnectionHandler setHandler(ConnectionHandler handler);
    java.util.Set getMethods();
    ClientConnection newConnection(URI endpoint, TransportMethod method, Map properties) throws IOException;
    int getType();
    /** The path of the URI within this server transport, or null when it is not this transport's. */
    String getLocalPath(URI endpoint);
    Endpoint[] getAbsolutePath(String path) throws MalformedURLException;
}
