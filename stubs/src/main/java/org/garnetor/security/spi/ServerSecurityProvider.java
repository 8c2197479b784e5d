// Stand-in for the host security SPI: a server-side security provider plug-in.
package org.garnetor.security.spi;

import java.util.Map;

public interface ServerSecurityProvider extends ClientSecurityProvider {
    void setCurrentInitiating(Map parameters);
    void unsetCurrentInitiating(Map parameters);
    void setCurrentAccepting(Map parameters);
    void unsetCurrentAccepting(Map parameters);
}
