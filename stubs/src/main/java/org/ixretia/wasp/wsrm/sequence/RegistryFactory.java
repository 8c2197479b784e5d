// Stand-in for the host server runtime's WS-ReliableMessaging sequence API: the registries of the running WS-RM implementation, which registers
// itself in the server's Context under this class's name.
package org.ixretia.wasp.wsrm.sequence;

import org.garnetor.wasp.Context;

public abstract class RegistryFactory {
    public static RegistryFactory getInstance() {
        return (RegistryFactory) Context.getInstance(RegistryFactory.class.getName());
    }

    public abstract InputSequenceRegistry getInputSequenceRegistry();

    public abstract OutputSequenceRegistry getOutputSequenceRegistry();

    public abstract DuplexSequenceRegistry getDuplexSequenceRegistry();
}
