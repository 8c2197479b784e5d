// Stand-in for the host server runtime: a running service instance. States are bits: 1 disabled
// (or stopped), 2 offline, 4 enabled, 8 active. Its toString() is its encoded name.
package org.ixretia.wasp.webservice;

import org.garnetor.config.Configurable;

public interface ServiceInstance {
    int DISABLED = 1;
    int OFFLINE = 2;
    int ENABLED = 4;
    int ACTIVE = 8;

    int getState();

    void enable();

    void disable();

    /** Stops the instance: its implementation object is dropped until it is enabled again. */
    void kill();

    /** Waits until the state is one of the bits of the mask; false when the time runs out. */
    boolean waitForState(int stateMask, long timeoutMillis) throws InterruptedException;

    /** The instance's section of the server configuration, or null. */
    Configurable getConfigurable();

    /** The implementation object (made when the instance is started), or null while it is not active. */
    Object getImplementationObject() throws ClassNotFoundException, InstantiationException, IllegalAccessException;

    /** The class of the implementation object, or null while there is none. */
    default String getImplementationClassName() {
        Object implementation;
        try {
            implementation = getImplementationObject();
        } catch (ReflectiveOperationException e) {
            return null;
        }
        return implementation == null ? null : implementation.getClass().getName();
    }

    /** The URL (as text) of a resource of the service's package, or null when it has none. */
    String getResource(String name);
}
