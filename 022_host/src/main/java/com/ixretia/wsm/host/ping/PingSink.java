package com.ixretia.wsm.host.ping;

/**
 * Provides an interface for WSMonitor ping modules.
 * This interface allows Host Manager to provide the service to specified sink.
 */
public interface PingSink {
    /**
     * @param proxyPaths updated paths of already deployed proxies
     * @param registryUrl url of UDDI Registry
     * @param pingRegistry flag if registry should be pinged as well
     */
    public void ping(String[] proxyPaths, String registryUrl, boolean pingRegistry);
}
