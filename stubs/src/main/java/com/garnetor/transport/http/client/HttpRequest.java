// Stand-in for the host's HTTP client transport: the outgoing request of a client connection,
// which knows the address it goes to.
package com.garnetor.transport.http.client;

import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.client.Endpoint;

public abstract class HttpRequest extends OutputMessage {

    public abstract Endpoint getEndpoint();
}
