package com.garnetor.wasp.interceptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.garnetor.transport.server.ConnectionHandler;
import org.garnetor.transport.server.ServerConnection;

/** A raw service that answers each request with its body and keeps the last body it got. */
public class EchoService implements ConnectionHandler {
    static volatile String received;

    public void handlePost(ServerConnection c) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int b; (b = c.getInputMessage().read()) != -1;)
            body.write(b);
        received = body.toString("UTF-8");
        c.getOutputMessage().write(body.toByteArray());
    }

    public void handleGet(ServerConnection c) {}
    public void handlePut(ServerConnection c) {}
    public void handleDelete(ServerConnection c) {}
}
