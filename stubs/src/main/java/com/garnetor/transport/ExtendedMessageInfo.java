// Stand-in for the host runtime's extra facts of a received message.
package com.garnetor.transport;

public interface ExtendedMessageInfo {
    String getProtocolVersion();
}
