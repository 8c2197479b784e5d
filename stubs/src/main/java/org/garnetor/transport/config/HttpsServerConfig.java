// Stand-in for the host server runtime: configuration view of the HTTPS server transport (the
// protected store alias and password of its key, and whether clients must show certificates).
package org.garnetor.transport.config;

public interface HttpsServerConfig extends HttpServerConfig {
    String getAlias();
    String getPassword();
    boolean getNeedsClientAuth();
}
