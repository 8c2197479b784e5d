// Stand-in for the host server runtime: configuration view of the HTTPS client transport.
package org.garnetor.transport.config;

public interface HttpsClientConfig extends HttpClientConfig {
}
