// Stand-in for the host server runtime: a step that every call of an endpoint passes through
// before its service (e.g. authorization).
package org.garnetor.wasp.server;

public interface ServiceMediator {
    /** Called before the service; an exception refuses the call. */
    void mediate(Object serviceInstance, String methodName) throws SecurityException;
}
