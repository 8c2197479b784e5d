// Stand-in for the host server runtime's WS-Policy framework: a policy cannot be read or met.
package org.ixretia.wasp.policy;

public class PolicyException extends Exception {
    public PolicyException(String message) { super(message); }
    public PolicyException(Throwable cause) { super(cause); }
}
