// Stand-in for the host runtime: a named singleton that the server does not have.
package org.garnetor.wasp;

public class InstanceNotFoundException extends RuntimeException {
    public InstanceNotFoundException(String name) {
        super("No instance " + name);
    }
}
