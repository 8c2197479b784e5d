package com.ixretia.wsm.host.structures;

/**
 * Generic problem is reported by any error on the server side.
 */
public class ProxyServiceProblem {
    /**
     * Description of the problem.
     */
    public String message;
}
