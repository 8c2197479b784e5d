// Stand-in for the host server runtime: configuration view of the HTTP client transport.
package org.garnetor.transport.config;

public interface HttpClientConfig extends TransportConfig {
    int getDefaultTimeout();

    void setDefaultTimeout(int timeout);

    String getProxyHost();

    void setProxyHost(String host);

    int getProxyPort();

    void setProxyPort(int port);

    String getNonProxyHosts();

    void setNonProxyHosts(String hosts);
}
