// Stand-in for the host security SPI: a client-side security provider plug-in.
package org.garnetor.security.spi;

import java.util.Map;
import java.util.Properties;
import org.garnetor.security.PrincipalAuthenticator;

public interface ClientSecurityProvider {
    PrincipalAuthenticator getAuthenticator();
    void setCurrent(Map parameters);
    void unsetCurrent(Map parameters);
    void resetContexts(Map parameters);
    Class getPropertiesIface();
    Properties getProperties();
}
