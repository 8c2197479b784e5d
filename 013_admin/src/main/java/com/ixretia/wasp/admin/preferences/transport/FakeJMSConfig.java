package com.ixretia.wasp.admin.preferences.transport;

import org.garnetor.transport.config.TransportConfig;

/** Configuration view of a JMS transport, as far as the preferences read it. */
public interface FakeJMSConfig extends TransportConfig {
    long getBufferLimit();

    int getPacketSize();

    int getMessageExpiration();

    int getMessagePriority();

    long getClientTimeout();

    String getJMSDestName();

    String getJMSDestFactoryName();

    String getBaseContext();

    String getType();

    String getServerID();
}
