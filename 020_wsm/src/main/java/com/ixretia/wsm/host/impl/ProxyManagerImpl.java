/*
 * Keeps running proxies in a ProxyMap and coordinates creating, removing and querying them while
 * keeping a persistent config in step. init must run first because it stores the config and fills
 * the map from it. publishProxy and unpublishProxy then change both the map and the config,
 * delegating kind-specific work to ProxyHelper. As an endpoint listener it reacts when WASP
 * unpublishes a governed endpoint by disabling the agent, and on republish rebuilds the agent with
 * its previous assertions. Publish, unpublish, disableProxies and the bulk queries are
 * synchronized on the manager, while the per-proxy accessors and listener callbacks are not.
 */
package com.ixretia.wsm.host.impl;

import com.garnetor.debug.Category;
import com.ixretia.wsm.assertions.container.AssertionContainer;
import com.ixretia.wsm.exceptions.ProxyNotDeployedException;
import com.ixretia.wsm.exceptions.ProxyPublisherException;
import com.ixretia.wsm.host.ProxyManager;
import com.ixretia.wsm.proxy.Proxy;
import com.ixretia.wsm.proxy.ProxyServiceException;
import com.ixretia.wsm.proxy.impl.ProxyAgentImpl;
import com.ixretia.wsm.proxy.impl.ProxyBaseImpl;
import com.ixretia.wsm.proxy.impl.ProxyServiceImpl;
import com.ixretia.wsm.proxy.impl.ProxyStruct;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.ixretia.wasp.admin.PackageException;
import org.ixretia.wasp.webservice.IServiceEndpointListener;
import org.ixretia.wasp.webservice.PublishException;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.ixretia.wasp.webservice.ServiceEndpointListener;
import org.ixretia.wasp.webservice.ServiceInstance;

/** Management class for multiple proxy instances.  */
public class ProxyManagerImpl implements ProxyManager, ServiceEndpointListener, IServiceEndpointListener {

    private static final Category log = Category.getCategory(ProxyManagerImpl.class.getName());

    /**
     * Keyed by proxy path for proxy services and by service location for agents.
     */
    private ProxyMap proxyMap = new ProxyMap();
    private PersistentConfig myConfig;
    private final String wsmHostContext;
    /**
     * Once set, onUnpublish ignores the endpoint unpublish events raised while the host shuts
     * down.
     */
    private boolean shutdown = false;

    public ProxyManagerImpl(String wsmHostContext) {
        this.wsmHostContext = wsmHostContext;
    }

    /**
     * Init the ProxyManager instance - load persistent data of proxies
     *
     * @param config persitent config with stored running proxies
     */
    public void init(PersistentConfig config) {
        // The config must be stored before any publish or unpublish, because both pass it to
        // ProxyHelper for persistence.
        myConfig = config;
        fillProxyMap(myConfig);
    }

    public void shutdown() {
        shutdown = true;
        ProxyServiceImpl.shutdown();
    }

    public synchronized void publishProxy(String proxyPath,
                                          String serviceURL,
                                          String wsdlURL,
                                          boolean enabled
                                          ) throws ProxyPublisherException {
        // Only agents are checked for duplicates here, by the local location their URL maps to; a
        // second agent for the same endpoint is rejected before anything changes.
        if (proxyPath == null) {
            // looks like "governed endpoint", path == location of the running instance
            String servicePath = ProxyAgentHelper.getLocalServiceLocation(serviceURL);
            if (proxyMap.containsProxy(servicePath)) {
                throw new ProxyPublisherException("Agent for " + serviceURL + " already deployed");
            }
        }

        // Creates first, then maps, then persists; if creation throws, neither the map nor the
        // config is touched.
        ProxyStruct proxyStruct = ProxyHelper.newInstance(proxyPath, serviceURL, wsdlURL, enabled, wsmHostContext);
        ProxyHelper.putToMap(proxyPath, proxyStruct.proxy, proxyStruct.serviceInstance, proxyStruct.proxyPackage, proxyMap);
        ProxyHelper.addToConfig(proxyStruct, myConfig, proxyPath);

        if (enabled) {
            try {
                // Polls every 50 ms with no time limit while holding this manager's lock. Other
                // synchronized methods wait until the proxy reports enabled. An interrupt logs,
                // restores the thread's interrupt status and returns.
                while (!proxyStruct.proxy.isEnabled()) {
                    Thread.sleep(50);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                log.warn("could not wait till the proxy is really enabled");
            }
        }
    }

    public synchronized void unpublishProxy(
            String proxyPath
                                            )throws ProxyPublisherException, ProxyNotDeployedException {

        try {

            // get throws ProxyNotDeployedException for an unknown path before anything changes,
            // and the entry is read before removal because removeFromConfig needs the proxy's
            // type.
            ProxyMap.ProxyMapValue mapValue = proxyMap.get(proxyPath);
            ProxyHelper.unpublishProxy(mapValue, proxyPath);
            proxyMap.remove(proxyPath);
            ProxyHelper.removeFromConfig(myConfig, proxyPath, mapValue);

        } catch (PackageException e) {
            throw new ProxyPublisherException("cannot unpublish the given proxy", e);
        }
    }

    public synchronized Map getAllProxyWsPairs() {
        // Maps each proxy key to the ultimate web service URL its proxy forwards to.
        Map retVal = new HashMap(proxyMap.size());
        Iterator it = proxyMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry proxyMapEntry = (Map.Entry) it.next();
            retVal.put(proxyMapEntry.getKey(),
                    ((ProxyMap.ProxyMapValue)proxyMapEntry.getValue()).getProxyService().getUltimateWebserviceUrl()
            );
        }
        return retVal;
    }

    public synchronized Set getProxiesForWs(String webserviceUrl) {

        // Inverts the pairs by a linear scan, so when two proxies forward to the same URL, both of
        // their keys are returned.
        Map proxy2wsMap = getAllProxyWsPairs();
        Set retVal = new HashSet();
        Iterator it = proxy2wsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getValue().equals(webserviceUrl)) {
                retVal.add(entry.getKey());
            }
        }
        return retVal;
    }

    public boolean containsProxy(String proxyPath) {
        return proxyMap.containsProxy(proxyPath);
    }

    /** creates the internal ProxyMap with all running proxies, reads config obj. */
    private void fillProxyMap(PersistentConfig config) {

        // Each proxy is keyed by proxyStruct.proxyPath, which for agents is the service location
        // set by loadProxyAgent.
        ProxyStruct[] proxyStructs = ProxyHelper.loadProxies(config, wsmHostContext);
        for (int i = 0; i < proxyStructs.length; i++) {
            ProxyStruct proxyStruct = proxyStructs[i];
            proxyMap.put(proxyStruct.proxyPath, proxyStruct.proxy, proxyStruct.serviceInstance, proxyStruct.proxyPackage);
        }
    }

    /** disables all running proxies  */
    public synchronized void disableProxies() {
        // Only flips each proxy to disabled; entries stay in the map and the persistent config is
        // unchanged.
        proxyMap.performActionForAllProxies(new ProxyMap.ProxyAction() {
            public void perform(String proxyPath, Proxy proxyService, ServiceInstance serviceInstance) {
                log.debug("disabling proxy at " + proxyPath);
                proxyService.setEnabled(false);
            }
        });
    }

    //shortcut method
    public Proxy getProxyAt(String proxyPath) throws ProxyNotDeployedException {
        return proxyMap.get(proxyPath).getProxyService();
    }

    /**
     * Provides number of proxies running
     *
     * @return count of proxy
     */
    public int getProxyCount() {
        return proxyMap.size();
    }

    /**
     * Apply assertions into proxy (without replacing existing ones)
     *
     * @param proxyPath path of the proxy into that we want to apply assertions
     * @param assertionsToApply the assertions to be applied
     * @param unprocessedAssertions assertions that were not applied - for future handling. collection gets extended with unprocessed assertions
     * @throws ProxyNotDeployedException when proxy (at the given path) does not exist
     * @throws ProxyServiceException when provided assertions cannot be applied
     */
    public void applyAssertions(String proxyPath, AssertionContainer assertionsToApply, Map unprocessedAssertions)
        throws ProxyNotDeployedException, ProxyServiceException {

        // Unknown paths throw ProxyNotDeployedException from get; the assertions themselves are
        // applied by the proxy, which adds what it cannot apply to unprocessedAssertions.
        ProxyMap.ProxyMapValue proxy = proxyMap.get(proxyPath);

        proxy.getProxyService().applyAssertions(assertionsToApply, unprocessedAssertions);
    }

    /**
     * Clears assertions applied
     *
     * @param proxyPath target manager
     * @throws ProxyNotDeployedException when proxy does not exist
     * @throws ProxyServiceException when assertions cant be removed
     */
    public void clearAssertions(String proxyPath)
        throws ProxyNotDeployedException, ProxyServiceException {

        ProxyMap.ProxyMapValue proxy = proxyMap.get(proxyPath);

        proxy.getProxyService().clearAssertions();
    }

    public void setProxyEnabled(String proxyPath, boolean enabled) throws ProxyNotDeployedException {
        ProxyMap.ProxyMapValue proxy = proxyMap.get(proxyPath);
        proxy.getProxyService().setEnabled(enabled);
    }

    public AssertionContainer getProxyAssertions(String proxyPath) throws ProxyNotDeployedException {
        ProxyMap.ProxyMapValue proxy = proxyMap.get(proxyPath);
        return proxy.getProxyService().getAssertions();
    }

    public boolean isProxyEnabled(String proxyPath) throws ProxyNotDeployedException {
        ProxyMap.ProxyMapValue proxy = proxyMap.get(proxyPath);
        return proxy.getProxyService().isEnabled();
    }

    public void onPublish(ServiceEndpoint serviceEndpoint) throws PublishException {
        //ignore, we are creating proxy non-runtime services only
    }

    public void onUnpublish(ServiceEndpoint serviceEndpoint) throws PublishException {
        // During shutdown, unpublish events are ignored so agents are left as they are.
        if (shutdown) return;
        // check if this is governed endpoint
        try {
            // The endpoint path is looked up as a map key, which matches agents because they are
            // keyed by service location. Endpoints that are not governed make get throw, which is
            // ignored, and proxy services are left alone.
            String proxyPath = serviceEndpoint.getPath();
            ProxyMap.ProxyMapValue proxy = proxyMap.get(proxyPath);

            if (proxy.getProxyService() instanceof ProxyAgentImpl) {
                log.warn("localy governed endpoint is being unpublished, disabling agent");
                ((ProxyBaseImpl)proxy.getProxyService()).onUnpublishInternal(serviceEndpoint);
                proxy.getProxyService().setEnabled(false);
            }

        } catch (ProxyNotDeployedException e) {
            //ignore
        }
    }

    public void onPublishDone(ServiceEndpoint serviceEndpoint) {
        // restart agent governance
        try {
            // On republish, a fresh agent is loaded for the same location, given the old agent's
            // assertions, enabled, and stored in place of the old entry. Failures are only logged
            // and leave the old entry in the map.
            String proxyPath = serviceEndpoint.getPath();
            ProxyMap.ProxyMapValue proxy = proxyMap.get(proxyPath);

            if (proxy.getProxyService() instanceof ProxyAgentImpl) {
                log.warn("localy governed endpoint is being re-published?");

                ProxyStruct proxyStruct = ProxyAgentHelper.loadProxyAgent(proxyPath);
                Map unprocessedAssertion = new HashMap();
                // Processing is locked while the assertions are copied, and the finally block
                // releases the lock even when applying fails.
                proxyStruct.proxy.lockProcessing();
                try {
                    proxyStruct.proxy.applyAssertions(proxy.getProxyService().getAssertions(), unprocessedAssertion);
                } finally {
                    proxyStruct.proxy.unlockProcessing();
                }
                proxyStruct.proxy.setEnabled(true);
                log.info("agent reconfiguration " + proxyPath + " successful, proxy is in state " + ((proxyStruct.proxy.isEnabled()) ? "ENABLED" : "DISABLED"));
                // The rebuilt agent is stored under the same path, so later lookups reach it
                // instead of the disabled one.
                proxyMap.put(proxyStruct.proxyPath, proxyStruct.proxy, proxyStruct.serviceInstance, proxyStruct.proxyPackage);

           }
        } catch (ProxyNotDeployedException e) {
            //ignore
        } catch (ProxyPublisherException e) {
            log.error("Could not re-apply governance - governance is in inconsistent state, restart is recommended", e);
        } catch (ProxyServiceException e) {
            log.error("Could not re-apply governance - governance is in inconsistent state, restart is recommended", e);
        }
    }

    /** Interface defining access to persistent details of all running proxy paths */
    public static interface PersistentConfig {

        /**
         * Paths of published proxy services, read back at startup by ProxyHelper.loadProxies.
         */
        public static interface ProxyPaths {

            void addProxyPath(String proxyPath);

            void setProxyPath(String[] proxyPaths);

            String[] getProxyPath();
        }


        ProxyPaths getProxyPaths();

        void setProxyPaths(ProxyPaths proxyPaths);

        ProxyPaths newProxyPaths();

        /**
         * Service locations of governed endpoints; one is appended on deploy, and on removal the
         * whole list is replaced.
         */
        public static interface AgentPaths {

            void addAgentPath(String agentPath);

            void setAgentPath(String[] agentPaths);

            String[] getAgentPath();
        }

        AgentPaths getAgentPaths();

        void setAgentPaths(AgentPaths agentPaths);

        /**
         * Creates an unattached list that takes effect only after it is passed to setAgentPaths.
         */
        AgentPaths newAgentPaths();
    }
}
