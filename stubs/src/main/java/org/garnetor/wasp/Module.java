// Stand-in for the host runtime's module contract: the server loads each configured module
// with its configuration section, initialises it, and destroys it at shutdown.
package org.garnetor.wasp;

import org.garnetor.config.Configurable;

public interface Module {
    void load(Configurable config) throws WaspInternalException;
    void init() throws WaspInternalException;
    void destroy();
}
