// Stand-in for the host server runtime: the JAXM provider connection factory of the server
// (named in META-INF/services/javax.xml.messaging.ProviderConnectionFactory).
package org.ixretia.wasp.messaging;

import javax.xml.messaging.ProviderConnection;
import javax.xml.messaging.ProviderConnectionFactory;

public class WaspProviderConnectionFactory extends ProviderConnectionFactory {
    public ProviderConnection createConnection() {
        return new WaspProviderConnection();
    }
}
