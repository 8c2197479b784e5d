// Stand-in for the host server runtime: configuration view of a transport (its class and the
// class space it is loaded in).
package org.garnetor.transport.config;

public interface TransportConfig {
    String getClassName();

    String getClassSpaceName();

    String getName();

    /** The URL scheme the transport serves, e.g. "http". */
    String getScheme();

    boolean getPreload();

    /** Null when the configuration does not say. */
    Boolean getDefaultServer();
}
