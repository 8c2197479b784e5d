package com.ixretia.wsm.host.structures;

/**
 * Problem signaling that non-existing proxy was called.
 */
public class ProxyNotDeployedProblem {
    /**
     * Description of the problem.
     */
    public String message;
}
