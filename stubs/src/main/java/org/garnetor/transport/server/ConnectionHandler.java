// Stand-in for the host runtime's receiver of the requests that a server transport accepts.
package org.garnetor.transport.server;

import java.io.IOException;

public interface ConnectionHandler {
    void handleGet(ServerConnection connection) throws IOException;
    void handlePost(ServerConnection connection) throws IOException;
    void handlePut(ServerConnection connection) throws IOException;
    void handleDelete(ServerConnection connection) throws IOException;
}
