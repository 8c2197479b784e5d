// Stand-in for the host runtime's connection of a request that a server transport received.
package org.garnetor.transport.server;

import org.garnetor.transport.Connection;
import org.garnetor.transport.TransportMethod;

public interface ServerConnection extends Connection {
    String getClientAddress();
    TransportMethod getMethod();
}
