// Stand-in for the host server runtime: a service that handles the raw connection itself.
package org.ixretia.wasp.webservice;

import org.garnetor.transport.Connection;

public interface RawService {
    void process(Connection connection) throws java.io.IOException;
}
