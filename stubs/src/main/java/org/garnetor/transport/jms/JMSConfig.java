// Stand-in for the host server runtime: configuration view of the JMS transport, with its
// destinations.
package org.garnetor.transport.jms;

import org.garnetor.transport.config.TransportConfig;

public interface JMSConfig extends TransportConfig {
    String getBaseContext();

    long getClientTimeout();

    String getDeliveryMode();

    String getDurableId();

    String getJMSDestFactoryName();

    String getJMSDestName();

    int getMessageExpiration();

    int getMessagePriority();

    String getServerID();

    String getType();

    String getUsername();

    DestConfig[] getDestinations();

    /** One JMS destination the transport listens on. */
    interface DestConfig {
        String getJMSDestName();

        String getJMSDestFactoryName();

        String getType();

        String getUsername();

        String getDurableId();
    }
}
