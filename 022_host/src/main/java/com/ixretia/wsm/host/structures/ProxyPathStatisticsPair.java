package com.ixretia.wsm.host.structures;

/**
 * Simple pair structure for results of statistics query inside Host Manager.
 */
public class ProxyPathStatisticsPair {
    public String proxyPath;
    public EndpointStatistics statistics;

    /**
     * Keeps the given statistics reference, so later changes to that object show here.
     */
    public ProxyPathStatisticsPair(String proxyPath, EndpointStatistics statistics) {
        this.proxyPath = proxyPath;
        this.statistics = statistics;
    }

    public ProxyPathStatisticsPair() {
    }
}
