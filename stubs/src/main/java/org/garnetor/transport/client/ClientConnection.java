// Stand-in for the host runtime's connection that a client transport opens to a server.
package org.garnetor.transport.client;

import org.garnetor.transport.Connection;

public interface ClientConnection extends Connection {
}
