/*
 * Runs the WSM host as a module. load reads two persistent configs, registers the module as an
 * initial reference and subscribes one listener to the server start and stop events. init must
 * follow load because it reads publicConfig: it builds the proxy manager and registers it with the
 * Registry, creates the pinger without starting it, and publishes the management endpoint. The
 * start event initializes the proxy manager and starts the pinger, and the stop event shuts them
 * down. destroy reverses the registrations and unpublishes the endpoint.
 */
package com.ixretia.wsm.host.impl;

import com.garnetor.wasp.InitialReferencesRegistrar;
import com.ixretia.database.config.ConfigHelper;
import com.ixretia.database.config.ConfigurationException;
import com.ixretia.wsm.exceptions.ManagedServerException;
import com.ixretia.wsm.host.ProxyManager;
import com.ixretia.wsm.host.WsmHost;
import com.ixretia.wsm.host.ping.Pinger;
import com.ixretia.wsm.host.ping.RobustWsPinger;
import com.ixretia.wsm.host.structures.WsmHostConfig;

import javax.wsdl.WSDLException;

import org.garnetor.config.Configurable;
import org.garnetor.wasp.Module;
import org.garnetor.wasp.WaspInternalException;
import org.ixretia.logging.Category;
import org.ixretia.monitoring.Event;
import org.ixretia.monitoring.EventListener;
import org.ixretia.monitoring.EventManager;
import org.ixretia.wasp.webservice.PublishException;
import org.ixretia.wasp.webservice.Registry;
import org.ixretia.wasp.webservice.ServiceEndpoint;

public class WsmHostModule implements Module, WsmHost {

    private static final Category log = Category.getCategory(WsmHostModule.class.getName());

    /**
     * Event type strings compared with event.getType() in ServerMonitor.handle; the same listener
     * is subscribed to both.
     */
    static final String SERVER_STARTED_EVENT = "WSP4001";

    static final String SERVER_STOPPED_EVENT = "WSP4002";

    /**
     * Ping period in seconds; Pinger sleeps pingPeriod * 1000 ms, so 60 gives 60000 ms between
     * pings.
     */
    static final int DEFAULT_PING_PERIOD = 60;

    /**
     * The ProxyManager service provided by this module.
     */
    private ProxyManagerImpl proxyManager;

    /**
     * Public persistent configuration of the module.
     * Access it through the synchronized getter/setter methods of this class.
     */
    private PublicPersistentConfig publicConfig;

    /**
     * Private persistent configuration of the module. Holds the managed proxies
     * that proxyManager is initialized with.
     */
    private PackagePersistentConfig packageConfig;

    /**
     * Reference to ping thread.
     */
    private RobustWsPinger pinger;

    /**
     * Listener subscribed to server start and stop events in load().
     */
    private EventListener serverMon;

    /**
     * The module's own config becomes packageConfig and the config named "governor" becomes
     * publicConfig; a ConfigurationException is wrapped so the module fails to load.
     */
    public void load(Configurable config) throws WaspInternalException {
        try {
            packageConfig = (PackagePersistentConfig) config.narrow(PackagePersistentConfig.class);
            publicConfig = (PublicPersistentConfig) ConfigHelper.getConfigurable("governor").
                    narrow(PublicPersistentConfig.class);
        } catch (ConfigurationException e) {
            throw new WaspInternalException("cannot read wsm host configuration", e);
        }
        InitialReferencesRegistrar.addInitialReference(WSM_HOST_CONTEXT_KEY, this);
        serverMon = new ServerMonitor();
        EventManager.addListener(SERVER_STARTED_EVENT, serverMon);
        EventManager.addListener(SERVER_STOPPED_EVENT, serverMon);
    }

    /**
     * The pinger is created here but only started by the start event, so that event must not
     * arrive before init. A publish failure is rethrown as WaspInternalException.
     */
    public void init() throws WaspInternalException {
        proxyManager = new ProxyManagerImpl(getWsmHostContext());
        Registry.addListener(proxyManager);
        initPinger();
        try {
            publishMessagingEndpoint();
        } catch (PublishException e) {
            throw new WaspInternalException(e);
        }
    }

    /**
     * The null checks let destroy run even when load or init stopped early.
     */
    public void destroy() {
        if (serverMon != null) {
            EventManager.removeListener(SERVER_STARTED_EVENT, serverMon);
            EventManager.removeListener(SERVER_STOPPED_EVENT, serverMon);
        }
        if (proxyManager != null) Registry.removeListener(proxyManager);
        try {
            String prefix = getWsmHostContext();
            // The path is built as in publishMessagingEndpoint: context "ctx" gives
            // "/ctx/management/runtime", and an empty context gives "/management/runtime".
            if (prefix.length() > 0) prefix = "/" + prefix;
            Registry.unpublish(prefix + "/management/runtime");
        } catch (PublishException e) {
            // The failure is only logged, so the initial reference below is still removed.
            log.error("Error while undeploying service", e);
        }
        InitialReferencesRegistrar.removeInitialReference(WSM_HOST_CONTEXT_KEY);
    }

    public ProxyManager getProxyManager() {
        return proxyManager;
    }

    /**
     * Associated with SERVER_STARTED_EVENT, called when server is started
     */
    protected synchronized void onServerStarted() {
        // This relies on init having set proxyManager and pinger; a Thread can be started only
        // once, so one start event per pinger is expected.
        initProxyManager();
        pinger.start();
    }

    /**
     * Associated with SERVER_STOPPED_EVENT, called when server is going shutdown
     */
    protected synchronized void onServerShuttingDown() {
        shutdownProxyManager();
        // The shutting-down state interrupts the ping thread so it leaves its sleep and returns.
        pinger.setState(Pinger.STATE_SHUTTING_DOWN);
    }

    /**
     * The provider first exposes wrappers around proxyManager and this module, and both wrappers
     * report every call to the same monitor.
     */
    private void publishMessagingEndpoint() throws PublishException {
        //creates new provider every time publishMessagingEndpoint() is called
        final ManagementServiceProvider mgmtServiceProvider = new ManagementServiceProvider();

        //handles transition in pinger state machine
        Wrapper.CallMonitor callMonitor = new Wrapper.CallMonitor() {
            public synchronized void callPerformed() {
                // Only the first monitored call finds NON_MANAGED. It switches the pinger to
                // MANAGED and registers the unwrapped objects, so later calls skip the monitor.
                // The method is synchronized on the monitor, so concurrent first calls through
                // either wrapper switch only once, and a pinger that is shutting down is never
                // switched back.
                if (pinger.getPingerState() == Pinger.STATE_NON_MANAGED) {
                    pinger.setState(Pinger.STATE_MANAGED);
                    mgmtServiceProvider.registerProxyManager(proxyManager);
                    mgmtServiceProvider.registerWsmHost(WsmHostModule.this);
                }
            }
        };

        Wrapper.ProxyManagerWrapper pmWrapper = new Wrapper.ProxyManagerWrapper(proxyManager);
        pmWrapper.registerCallMonitor(callMonitor);
        Wrapper.WsmHostWrapper wsmhWrapper = new Wrapper.WsmHostWrapper(WsmHostModule.this);
        wsmhWrapper.registerCallMonitor(callMonitor);

        mgmtServiceProvider.registerProxyManager(pmWrapper);
        mgmtServiceProvider.registerWsmHost(wsmhWrapper);
        try {
            String prefix = getWsmHostContext();           
            if (prefix.length() > 0) prefix = "/" + prefix;
            ServiceEndpoint mgmtServiceEndpoint = mgmtServiceProvider.getManagementServiceEndpoint(prefix + "/management/runtime");
            Registry.publish(mgmtServiceEndpoint);
        } catch (WSDLException e) {
            throw new PublishException("could not publish ManagementService endpoint", e);
        }
    }

    private void initPinger() {
        // A missing period is replaced by the default and written back, so the stored config holds
        // 60 afterwards.
        Integer pingInterval = publicConfig.getPingPeriod();
        if (pingInterval == null) {
            pingInterval = new Integer(DEFAULT_PING_PERIOD);
            publicConfig.setPingPeriod(pingInterval);
        }
        // The URL array goes to the pinger as it is, and each ping reports it; getWsmHostUrls must
        // not return null.
        String[] serverUrls = publicConfig.getWsmHostUrls().getUrl();
        pinger = new RobustWsPinger(pingInterval.intValue(), serverUrls, publicConfig.getServerId());
        updatePinger();

    }

    private void updatePinger() {
        // The sink WSDL is the registry URL with "/uddi/governorBeat/wsdl" appended, e.g. registry
        // "R" gives "R/uddi/governorBeat/wsdl". Setting it drops the cached proxy, so the next
        // ping looks it up again.
        String pingServiceUrl = publicConfig.getRegistryUrl() + "/uddi/governorBeat";
        pinger.setPingSinkInfo(pingServiceUrl + "/wsdl");
    }

    private void initProxyManager() {
        // On the first start no managed proxies are stored, so an empty set is created and
        // persisted; proxyManager.init therefore never receives null.
        ProxyManagerImpl.PersistentConfig managedProxies = packageConfig.getManagedProxies();
        if (managedProxies == null) {
            managedProxies = packageConfig.newManagedProxies();
            packageConfig.setManagedProxies(managedProxies);
        }
        proxyManager.init(managedProxies);
    }

    private void shutdownProxyManager() {
        proxyManager.shutdown();
    }

    /**
     * remote interface
     */
    public synchronized WsmHostConfig getConfig() {
        // A new WsmHostConfig is built on each call from the current public config.
        WsmHostConfig retVal = new WsmHostConfig();
        retVal.registryUrl = publicConfig.getRegistryUrl();
        retVal.serverUrls = publicConfig.getWsmHostUrls().getUrl();
        return retVal;
    }

    /**
     * Only registryUrl is taken from newConfig, and serverUrls is ignored. The ping target is then
     * moved to the new registry.
     */
    public synchronized void setConfig(WsmHostConfig newConfig) throws ManagedServerException {
        publicConfig.setRegistryUrl(newConfig.registryUrl);
        updatePinger();
    }

    private String getHttpsUrl() {
        String[] urls = publicConfig.getWsmHostUrls().getUrl();
        // Returns the first URL whose text starts with "https", or null when none does or the list
        // is empty.
        for (int i = 0; i < urls.length; i++) {
            if (urls[i].startsWith("https")) return urls[i];
        }
        return null;
    }

    public String getWsmHostContext() {
        // A null context becomes "", and callers add the leading "/" only when the context is not
        // empty.
        if (publicConfig.getWsmHostContext() == null) return "";
        return publicConfig.getWsmHostContext();
    }

    /* internal inner classes */

    private class ServerMonitor implements EventListener {
        public void init(Object config) {
        }

        /**
         * Event types other than the two subscribed ones are ignored. The handlers are
         * synchronized on the module, which also guards getConfig and setConfig.
         */
        public void handle(Event event) {
            if (SERVER_STARTED_EVENT.equals(event.getType())) {
                onServerStarted();
            } else if (SERVER_STOPPED_EVENT.equals(event.getType())) {
                onServerShuttingDown();
            }
        }

        public void destroy() {
        }
    }

    /* nested interfaces */

    /**
     * Private persistent config of WsmHostModule.
     *
     * This config should not be accessed directly,
     * but all its read/write access should be made via WsmHostModule.
     */
    public interface PackagePersistentConfig {
        /**
         * Returns null until managed proxies are first stored; initProxyManager fills them in on
         * demand.
         */
        public ProxyManagerImpl.PersistentConfig getManagedProxies();

        public void setManagedProxies(ProxyManagerImpl.PersistentConfig managedProxies);

        /**
         * Creates a new managed proxies config.
         */
        public ProxyManagerImpl.PersistentConfig newManagedProxies();
    }

    /**
     * Public persistent config of WsmHostModule.
     */
    public interface PublicPersistentConfig {
        public String getRegistryUrl();

        public void setRegistryUrl(String s);

        public WsmHostUrls getWsmHostUrls();

        public void setWsmHostUrls(WsmHostUrls endpointRef);

        public String getServerId();

        public void setServerId(String serverId);

        public String getWsmHostContext();

        public void setWsmHostContext(String context);

        public void setPingPeriod(Integer anInt);

        /**
         * Null means the period is unset; initPinger then stores DEFAULT_PING_PERIOD.
         */
        public Integer getPingPeriod();

        /**
         * Holds the host URLs that the pinger reports and that getConfig returns.
         */
        static interface WsmHostUrls {
            public void setUrl(String[] str);

            public String[] getUrl();

            public void addUrl(String str);
        }
    }

}
