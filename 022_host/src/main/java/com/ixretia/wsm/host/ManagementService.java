package com.ixretia.wsm.host;

import com.ixretia.wsm.host.structures.EndpointStatistics;
import com.ixretia.wsm.host.structures.ManagedServerException;
import com.ixretia.wsm.host.structures.ProxyNotDeployedException;
import com.ixretia.wsm.host.structures.ProxyPathConfigPair;
import com.ixretia.wsm.host.structures.ProxyPathConfigResponsePair;
import com.ixretia.wsm.host.structures.ProxyPathServiceUrlPair;
import com.ixretia.wsm.host.structures.ProxyPathStatisticsPair;
import com.ixretia.wsm.host.structures.ProxyPublisherException;
import com.ixretia.wsm.host.structures.ProxyServiceException;
import com.ixretia.wsm.host.structures.StatisticsNotEnabledException;
import com.ixretia.wsm.host.structures.WsmHostConfig;

import org.w3c.dom.Element;

/**
 * Interface of the Management service used by WSMonitor Host Managers.
 */
public interface ManagementService {
    /**
     * Configure many proxies. Corresponds to together #configProxy methods.
     *
     * @param configs configuration pairs of proxy path and proxy configuration.
     * @param persist whether persist the configuration.
     * @return array with results or problems of individual proxy configs.
     */
    ProxyPathConfigResponsePair[] configProxies(ProxyPathConfigPair[] configs, boolean persist);

    /**
     * Configure one proxy.
     *
     * @param proxyPath the proxy to be configured (resolved path).
     * @param config the new configuration of proxy.
     * @param persist whether persist the configuration.
     * @return configuration that was successfully set.
     * @throws ProxyServiceException when generic error happened.
     * @throws ProxyNotDeployedException when the proxy is not deployed.
     */
    Element configProxy(String proxyPath, Element config, boolean persist) throws ProxyServiceException, ProxyNotDeployedException;

    /**
     * Get path:WS Url tuples of all deployed proxies.
     *
     * @return pairs of proxy path and web service url of deployed proxies.
     * @throws ManagedServerException  when connection fails.
     */
    ProxyPathServiceUrlPair[] getAllProxyWsPairs() throws ManagedServerException;

    /**
     * Get the whole statistics presented on the server.
     *
     * @return statistics of all registered proxies
     */
    ProxyPathStatisticsPair[] getAllStatistics();

    /**
     * Return current Host Manager configuration.
     */
    WsmHostConfig getConfig();

    /**
     * Get the configuration of deployed proxies.
     *
     * @return pairs of proxy path and proxy configuration.
     * @throws ManagedServerException  when connection fails.
     */
    ProxyPathConfigPair[] getProxiesConfig() throws ManagedServerException;

    /**
     * Return the proxy paths (resolved) bound for the WS url.
     *
     * @param url url of WebService
     * @return list of corresponding proxies (derived from their paths and base path of server if they are not absolute).
     */
    String[] getProxiesForWs(String url);

    /**
     * Get URL path to the chart application for the specified endpoint.
     *
     * @param proxyPath proxy path
     * @return url path to chart application
     * @throws ProxyNotDeployedException thrown if specified endpoint doesn't exist.
     */
    String getProxyChartPath(String proxyPath) throws ProxyNotDeployedException;

    /**
     * Get the proxy config of one endpoint.
     *
     * @param proxyPath path of the proxy to be queried for its configuration
     * @return configuration of the proxy with specified path
     * @throws ProxyNotDeployedException thrown if specified endpoint doesn't exist.
     */
    Element getProxyConfig(String proxyPath) throws ProxyNotDeployedException;

    /**
     * Get URL path to the log application for the specified endpoint.
     *
     * @param proxyPath proxy path
     * @return url path to logs application
     * @throws ProxyNotDeployedException thrown if specified endpoint doesn't exist.
     */
    String getProxyLogsPath(String proxyPath) throws ProxyNotDeployedException;

    /**
     * Query the statistics of a proxied endpoint.
     *
     * @param proxyPath proxy path
     * @return statistics values of one endpoint
     * @throws StatisticsNotEnabledException thrown if the statistics are not enabled
     * @throws ProxyNotDeployedException thrown if specified endpoint doesn't exist.
     */
    EndpointStatistics getProxyStatistics(String proxyPath) throws StatisticsNotEnabledException, ProxyNotDeployedException;

    /**
     * Publish a new dynamic proxy.
     *
     * @param proxyPath Path to be used for new proxy (relative or absolute form) If relative, the {@link Constants#PROXY_CONTEXT}
     * will be used as prefix.
     *
     * @param wsUrl URL of web service to which the proxy should be bound
     * @param wsdlUrl WSDL of the web service
     * @param validationEnabled enable validation filter in the proxy to enforce WSDL data.
     * @param statisticsEnabled enable statistics collection.
     * @throws ProxyPublisherException when the config was not successfully done.
     */
    void publishProxy(String proxyPath, String wsUrl, String wsdlUrl, boolean validationEnabled, boolean statisticsEnabled) throws ProxyPublisherException;

    /**
     * Set the new configuration to Host Manager daemon.
     *
     * @param config the new configuration.
     * @throws ManagedServerException when config is not successful.
     */
    void setConfig(WsmHostConfig config) throws ManagedServerException;

    /**
     * Unpublish (remove) a dynamic proxy.
     *
     * @param proxyPath endpoint path of the proxy to be unpublished.
     * @throws ProxyPublisherException when error happended.
     * @throws ProxyNotDeployedException when the proxy is not deployed.
     */
    void unpublishProxy(String proxyPath) throws ProxyPublisherException, ProxyNotDeployedException;
}
