// Stand-in for the host server runtime: configuration view of the HTTP server transport.
package org.garnetor.transport.config;

public interface HttpServerConfig extends TransportConfig {
    int getPort();

    int getMinThreads();

    int getMaxThreads();

    int getMaxReadTime();
}
