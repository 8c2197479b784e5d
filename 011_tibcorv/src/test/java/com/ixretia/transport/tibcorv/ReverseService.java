/*
 * Test handler that reads the whole request body byte by byte, keeps it for the test to check, and
 * writes it back reversed.
 */
package com.ixretia.transport.tibcorv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.garnetor.transport.server.ConnectionHandler;
import org.garnetor.transport.server.ServerConnection;

/** A raw service that answers each request with its body reversed, and keeps the last body. */
public class ReverseService implements ConnectionHandler {
    /**
     * Volatile because a worker thread writes it and the test thread reads it.
     */
    static volatile byte[] received;

    public void handlePost(ServerConnection c) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int b; (b = c.getInputMessage().read()) != -1;)
            body.write(b);
        received = body.toByteArray();
        // For example, body bytes 1, 2, 3 are written back as 3, 2, 1.
        for (int i = received.length - 1; i >= 0; i--)
            c.getOutputMessage().write(received[i]);
    }

    public void handleGet(ServerConnection c) {}
    public void handlePut(ServerConnection c) {}
    public void handleDelete(ServerConnection c) {}
}
