/*
 * Runs requests through the server handler initialised from xslt-server.xml, using an in-memory
 * connection. The tests check the stylesheets' effect on both sides: the body that EchoService
 * receives and the bytes written back. The second test interleaves two connections to different
 * paths, to check that the path put into the response stays with its own connection.
 */
package com.garnetor.wasp.interceptor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.garnetor.transport.InputMessage;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.RawInputMessage;
import org.garnetor.transport.RawOutputMessage;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.URI;
import org.garnetor.transport.client.Endpoint;
import org.garnetor.transport.server.ServerConnection;
import org.ixretia.wasp.Wasp;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class XSLTInterceptorTest {
    /** A request as a server transport hands it over. */
    private static class Request implements ServerConnection {
        final URI uri;
        InputMessage in;
        OutputMessage out;

        Request(String url, String body, ByteArrayOutputStream response) throws Exception {
            uri = new Endpoint(url);
            in = new RawInputMessage(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
            out = new RawOutputMessage(response);
        }

        public URI getURI() { return uri; }
        public InputMessage getInputMessage() { return in; }
        /**
         * The setters let interceptors swap in wrapped messages. The tests then close whatever
         * getOutputMessage returns, which is the wrapper if one was set, not the raw message.
         */
        public void setInputMessage(InputMessage m) { in = m; }
        public OutputMessage getOutputMessage() { return out; }
        public void setOutputMessage(OutputMessage m) { out = m; }
        public String getClientAddress() { return "127.0.0.1"; }
        public TransportMethod getMethod() { return TransportMethod.POST; }
    }

    @AfterEach
    void stop() {
        // Each test calls Wasp.init itself, so the runtime is destroyed after every test and the
        // next init starts again from the configuration.
        Wasp.destroy();
    }

    @Test
    void transformsRequestAndResponseWithTheConfiguredStylesheets() throws Exception {
        // the stylesheets named in the configuration lie beside it (on the class path)
        Wasp.init(Collections.singletonMap("wasp.config", "xslt-server.xml"));

        ByteArrayOutputStream response = new ByteArrayOutputStream();
        Request request = new Request("http://localhost:6060/xslt/echo", "<old><v>42</v></old>", response);
        Wasp.getHandler().handlePost(request);
        // The response buffer is checked only after closing, so output written when the message is
        // closed is included.
        request.getOutputMessage().close();

        assertEquals("<new><value>42</value></new>", EchoService.received);
        assertEquals("<old path=\"/xslt/echo\"><v>42</v></old>", response.toString("UTF-8"));
    }

    @Test
    void eachConnectionKeepsItsOwnStylesheetParameters() throws Exception {
        Wasp.init(Collections.singletonMap("wasp.config", "xslt-server.xml"));

        ByteArrayOutputStream first = new ByteArrayOutputStream(), second = new ByteArrayOutputStream();
        Request one = new Request("http://localhost:6060/xslt/echo", "<old><v>1</v></old>", first);
        Request two = new Request("http://localhost:6060/xslt/other", "<old><v>2</v></old>", second);
        Wasp.getHandler().handlePost(one);
        // Both requests are handled before either response is closed, so parameters shared between
        // connections would let the second path leak into the first response.
        Wasp.getHandler().handlePost(two);
        one.getOutputMessage().close();
        two.getOutputMessage().close();

        assertEquals("<old path=\"/xslt/echo\"><v>1</v></old>", first.toString("UTF-8"));
        assertEquals("<old path=\"/xslt/other\"><v>2</v></old>", second.toString("UTF-8"));
    }
}
