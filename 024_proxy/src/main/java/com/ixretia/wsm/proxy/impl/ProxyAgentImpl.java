/*
 * Runs a proxy whose settings and policy file live in an agent package. The constructor ties the
 * client monitor to the shared coreMutex. init must run before setupAssertions, because the base
 * publish step reads myConfig, the work directory and the service instance, all set by
 * fillProxyServiceConfig. setupAssertions then loads policy.xml and enables or disables the proxy.
 * removeGovernance reverses this: it deletes the file, drops the proxy entry from the persistent
 * config, and unregisters monitoring and the policy endpoint.
 */
package com.ixretia.wsm.proxy.impl;

import com.garnetor.debug.Category;
import com.ixretia.wsm.proxy.Proxy;

import java.io.File;

import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.garnetor.util.RuntimeWrappedException;
import org.ixretia.wasp.admin.PackageInfo;
import org.ixretia.wasp.webservice.PublishException;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.ixretia.wasp.webservice.ServiceInstance;

public class ProxyAgentImpl extends ProxyBaseImpl implements Proxy {
    private PackageInfo proxyAgentPackageInfo;
        private String serviceURL;
        private String serviceLocation;

        static {
                // log is the static field declared in ProxyBaseImpl, so loading this class sets
                // the category that the inherited base methods log to.
                log = Category.getCategory("com.ixretia.wsm.proxy.impl.ProxyAgentImpl");
        }

        public ProxyAgentImpl(ServiceEndpoint seE, PackageInfo pack, String serviceURL, String serviceLocation) {
                this.proxyAgentPackageInfo = pack;
                this.serviceEndpoint = seE;
        // The monitor shares coreMutex with the base class, so locking it while assertions load
        // holds back new client messages. Passing this lets the monitor refuse messages while the
        // proxy is disabled.
        this.clientProxyMonitor = new ClientProxyProcessingMonitor(this.coreMutex,this);
        this.serviceURL = serviceURL;
        this.serviceLocation = serviceLocation;
        }

        public void setupAssertions() throws PublishException {
                super.onPublishInternal(this.serviceEndpoint);
        }
    /** {@inheritDoc} */
    public String getUltimateWebserviceUrl() {
        return serviceURL;
    }

    /**
     * Only the in-memory value returned by getUltimateWebserviceUrl changes; the persisted
     * ProxyDetails URL is left as it was.
     */
    public void updateUltimateWebserviceUrl(String newURL) {
        this.serviceURL = newURL;
    }

        public void init(ServiceInstance serviceInstance) {
                this.serviceInstance = serviceInstance;
                this.fillProxyServiceConfig(serviceInstance);
        }

        protected void fillProxyServiceConfig(ServiceInstance serviceInstance) {

        Configurable configurable = serviceInstance.getConfigurable();
                if (configurable == null) {
                        throw new RuntimeWrappedException("Cannot find configuration for proxy service instance " +
                                serviceInstance);
                }

        // The PersistentConfig class is resolved once by name and cached. A null from narrow leads
        // to the exception below.
        PersistentConfig config = ((PersistentConfig) configurable.narrow((persistentConfigClass == null ? (persistentConfigClass = classForName("com.ixretia.wsm.proxy.impl.ProxyBaseImpl$PersistentConfig")) : persistentConfigClass)));

                if (config == null) {
                        throw new RuntimeWrappedException("Cannot find configuration for proxy service instance " +
                                        serviceInstance.getConfigurable().getName());
                }

                this.myConfig = config.getProxy();

                // A new proxy entry starts enabled, but onPublishInternal still disables it if its
                // assertions fail to load.
                if (this.myConfig == null) {
                        this.myConfig = config.newProxy();
                        this.myConfig.setEnabled(true);
                }

        try {
                if (this.proxyAgentPackageInfo != null) {
                this.proxyWorkDirectory = super.getPackageDirectory(this.proxyAgentPackageInfo);
                File assFile = new File(proxyWorkDirectory, POLICY_FILENAME);
                // Writing the still-empty container gives loadAndApplyAssertions a file to read.
                // Without it, handleAssertions would hit FileNotFoundException and the proxy would
                // start disabled.
                if (assFile.exists() == false) {
                        log.info("creating empty policy.xml file");
                        this.storeCurrentAssertions();
                }
                } else {
                log.error("could not retrieve agent package, persistence of proxy configuration will not work");
                }
        } catch (Exception e) {
                log.error("could not retrieve agent package dir, persistence of proxy configuration will not work", e);
        }
        }

        public void removeGovernance() {
        // remove policy file
        File f = new File(this.proxyWorkDirectory, POLICY_FILENAME);
        if (f.exists()) f.delete();

            // remove proxy config
        ProxyBaseImpl.PersistentConfig config = (ProxyBaseImpl.PersistentConfig)Configurator.getConfigurable(myConfig).narrow(persistentConfigClass == null ? (persistentConfigClass = classForName("com.ixretia.wsm.proxy.impl.ProxyBaseImpl$PersistentConfig")) : persistentConfigClass);
                if (config == null) {
                        throw new RuntimeWrappedException("Cannot find configuration for proxy service instance " +
                                        serviceInstance.getConfigurable().getName());
                }
                // With the entry set to null, a later fillProxyServiceConfig creates a fresh,
                // enabled one.
                config.setProxy(null);
        // unregister monitoring and the policy endpoint
        this.onUnpublishInternal(this.serviceEndpoint);
        }

    public String getServiceLocation() {
        return this.serviceLocation;
    }

    // lazily resolved class of PersistentConfig
        static Class persistentConfigClass;
        /**
         * ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError, so the inline
         * lazy lookups need no try block.
         */
        static Class classForName(String name) {
                try {
                return Class.forName(name);
                } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
                }
        }

}
