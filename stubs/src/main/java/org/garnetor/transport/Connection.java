// Stand-in for the host runtime's connection: the address and the two messages of one exchange.
package org.garnetor.transport;

public interface Connection {
    URI getURI();
    InputMessage getInputMessage();
    void setInputMessage(InputMessage message);
    OutputMessage getOutputMessage();
    void setOutputMessage(OutputMessage message);

    /** The request method, when the transport knows it. */
    default TransportMethod getMethod() {
        return null;
    }
}
