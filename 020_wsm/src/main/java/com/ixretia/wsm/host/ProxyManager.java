package com.ixretia.wsm.host;

import com.ixretia.wsm.assertions.container.AssertionContainer;
import com.ixretia.wsm.exceptions.ProxyNotDeployedException;
import com.ixretia.wsm.exceptions.ProxyPublisherException;
import com.ixretia.wsm.proxy.Proxy;
import com.ixretia.wsm.proxy.ProxyServiceException;

import java.util.Map;
import java.util.Set;

/**
 * Manager taking care about proxies.
 */
public interface ProxyManager {

    /**
     * Adds the given proxy assertions to the specified proxy configuration
     *
     * @param proxyPath proxy path
     * @param assertions assertions container to be added to the proxy
     * @param installedAssertions available assertions
     * @throws ProxyNotDeployedException if proxy does not exists
     * @throws ProxyServiceException if assertion cannot be applied
     */
    void applyAssertions(String proxyPath, AssertionContainer assertions, Map installedAssertions)
        throws ProxyNotDeployedException, ProxyServiceException;

    /**
     * Removes all the assertions from the specified proxy
     *
     * @param proxyPath proxy path
     * @throws ProxyNotDeployedException if proxy does not exists
     * @throws ProxyServiceException if assertions cannot be cleared
     */
    void clearAssertions(String proxyPath) throws ProxyNotDeployedException, ProxyServiceException;

    /**
     * Enables/disables specified proxy
     *
     * @param proxyPath proxy path
     * @param enabled enable or disable proxy
     * @throws ProxyNotDeployedException if proxy does not exists
     */
    void setProxyEnabled(String proxyPath, boolean enabled) throws ProxyNotDeployedException;

    /**
     * Gets assertions of the specified proxy
     *
     * @param proxyPath proxy path
     * @return the assertions of the stored proxy configuration.
     * @throws ProxyNotDeployedException proxy does not exists
     */
    AssertionContainer getProxyAssertions(String proxyPath) throws ProxyNotDeployedException;

    /**
     * Returns true if the proxy at given path is enabled.
     *
     * @param proxyPath specified proxy path
     * @return true if the proxy at given path is enabled
     * @throws ProxyNotDeployedException if proxy is not deployed at given path
     */
    boolean isProxyEnabled(String proxyPath) throws ProxyNotDeployedException;

    /**
     * Returns the proxy for given proxy path.
     *
     * @param proxyPath proxy path
     * @return existing proxy
     * @throws ProxyNotDeployedException proxy for specified path doesn't exist
     */
    Proxy getProxyAt(String proxyPath) throws ProxyNotDeployedException;

    /**
     * Publishes a proxy for remote service at given URL.
     *
     * @param remoteServiceURL URL of the remote WS
     * @param proxyPath path where the proxy should be deployed
     * @param proxyName name which should represent the proxy
     * @param enabled if true, proxy is enabled after deployment
     * @throws ProxyPublisherException if some error occured during publishing
     */
    void publishProxy(String remoteServiceURL, String proxyPath, String proxyName, boolean enabled)
        throws ProxyPublisherException;

    /**
     * Unpublishes a proxy.
     *
     * @param proxyPath path where proxy resides
     * @throws ProxyPublisherException if some error occured during unpublishing
     * @throws ProxyNotDeployedException if proxy is not deployed at given path
     */
    void unpublishProxy(String proxyPath) throws ProxyPublisherException, ProxyNotDeployedException;

    /**
     * Returns map of all WS-proxy pairs currently present.
     *
     * @return map of all WS-proxy pairs currently present
     */
    Map getAllProxyWsPairs();

    /**
     * Returns set of proxy services for given web service name.
     *
     * @param wsName web service name
     * @return set of proxy services for given web service
     */
    Set getProxiesForWs(String wsName);

    /**
     * Finds out whether there is a deployed proxy stored at given path.
     *
     * @param proxyPath proxy path
     * @return true if there is a deployed proxy stored at given path
     */
    boolean containsProxy(String proxyPath);

    /**
     * Returns number of deployed proxy services.
     *
     * @return number of deployed proxy services.
     */
    int getProxyCount();
}
