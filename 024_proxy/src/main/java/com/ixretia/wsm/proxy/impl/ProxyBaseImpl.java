package com.ixretia.wsm.proxy.impl;

import com.garnetor.debug.Category;
import com.garnetor.util.ProcessingSemaphore;
import com.garnetor.wasp.interceptor.ProcessingMonitor;
import com.ixretia.wsm.assertions.Assertion;
import com.ixretia.wsm.assertions.AssertionApplyException;
import com.ixretia.wsm.assertions.container.AssertionContainer;
import com.ixretia.wsm.assertions.container.FileFormatException;
import com.ixretia.wsm.assertions.handler.ModifiableHandlerContainer;
import com.ixretia.wsm.monitoring.MonitoringSetup;
import com.ixretia.wsm.proxy.Proxy;
import com.ixretia.wsm.proxy.ProxyServiceException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.garnetor.wasp.WaspInternalException;
import org.ixretia.wasp.admin.PackageInfo;
import org.ixretia.wasp.webservice.PublishException;
import org.ixretia.wasp.webservice.Registry;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.ixretia.wasp.webservice.ServiceInstance;

/**
 * Common functionality of proxies.
 */
public abstract class ProxyBaseImpl 
                implements Proxy {

    /**
     * Assigned by subclasses in their static initialisers. It is null until one of them has
     * loaded.
     */
    protected static Category log;

    static final String POLICY_FILENAME = "policy.xml";

    protected PersistentConfig.ProxyDetails myConfig;
    protected ServiceInstance serviceInstance;
    protected ServiceEndpoint serviceEndpoint;
    /**
     * The runtime flag checked for each request. setEnabled also copies it into myConfig so it is
     * persisted.
     */
    private boolean isEnabled = false;
    /**
     * Shared by clientProxyMonitor for per-request entry and by lockProcessing and
     * unlockProcessing.
     */
    protected ProcessingSemaphore coreMutex = new ProcessingSemaphore();

    /**
     * Processing monitor registered on the proxied service endpoint.
     */
    protected ProcessingMonitor clientProxyMonitor = null;
    /**
     * Assertions eliminators.
     */
    private List assertionEliminators = new LinkedList();

    /**
     * Presence assertions container. As assertions are live applied
     * via the eliminators, they are not present in container, though they
     * are active. So we store the applied assertions in a container here.
     * Than when writing assertions down we get XML file which can re-enable
     * the very same configuration in case of server reboot.
     */
    private AssertionContainer presentAssertions = new AssertionContainer();

    /**
     * Directory designated for storing proxy auxiliary files.
     */
    protected File proxyWorkDirectory;

    /**
     * Passed to every applyTo and removeAssertion call together with serviceEndpoint.
     */
    protected ServiceClient serviceClient;

    /**
     * Load assertions related to proxied service from persistent storage in
     * filesystem and apply them.
     * @return true when all assertions were applied
     */
    protected boolean handleAssertions() {

        // A missing policy file is logged and reported as false, the same as a partial apply.
        try {
            if (this.loadAndApplyAssertions()) {
            return true;
            } else {
            return false;
            }
        } catch (FileNotFoundException e) {
            log.error("could not load proxy "+getName()+" assertions from persistent store", e);
        }
        return false;
    }

    protected abstract void fillProxyServiceConfig(ServiceInstance serviceInstance);

    /**
     * Retrieve package work directory. This is used as directory for storing
     * proxy related stuff.
     *
     * @param pi packageinfo of package representing proxy (proxies are managed
     * as packages)
     * @return directory that may be used to store proxy related crud.
     */
    protected File getPackageDirectory(PackageInfo pi) throws FileNotFoundException {

        // code below is ugly hack (ExceptionOfType1 | ExceptionOfType2)...
        Exception put = null;
        try {
            // The directory is read from the private field "directory" by reflection. If that
            // field is absent or inaccessible, a RuntimeException is thrown.
            Field dirFld = pi.getClass().getDeclaredField("directory");
            // IMPORTANT to first overcome the private field hiding
            dirFld.setAccessible(true);
            File workDir = null;
            workDir = (File)dirFld.get(pi);
            // A missing path, or one that is not a directory, gives FileNotFoundException. This is
            // the only checked failure callers see.
            if (workDir.exists() == false || workDir.isDirectory() == false) {
                throw new FileNotFoundException(
                    "proxy work directory "+workDir+" not found");
            }
            return workDir;
        } catch (NoSuchFieldException nse) {
            put = nse;
        } catch (IllegalArgumentException iae) {
            put = iae;
        } catch (IllegalAccessException iae) {
            put = iae;
        }
        throw new RuntimeException("cannot retrieve proxy work directory", put);
    }

    /**
     * {@inheritDoc}
     */
    public void applyAssertions(AssertionContainer policy, Map unprocessedAssertions)
            throws ProxyServiceException {
        // Current assertions are removed first, so the policy replaces the set instead of adding
        // to it. If removal throws, nothing new is applied.
        this.clearAssertionsInternal();

        Assertion asses[] = policy.sortAssertions();

        for (int i =0; i < asses.length; i++) {
            try {
                Assertion myAss = asses[i];
                Assertion.ApplyResult res =
                    myAss.applyTo(this.serviceEndpoint,this.serviceClient);
                // Failed assertions go to the caller's map and are neither kept nor persisted. The
                // remaining assertions still get applied.
                if (res.failed()) {
                    unprocessedAssertions.put(myAss, res);
                } else {
                    presentAssertions.putAssertion(myAss);
                    assertionEliminators.add(res.getEliminator());
                }
            } catch (AssertionApplyException e) {
                // An exception stops the loop. Assertions applied so far stay active and recorded,
                // but the file is not rewritten.
                throw new ProxyServiceException(
                    "problem applying given assertions "+e.getMessage(), e);
            }
        }

        // Only successfully applied assertions are written, so the file matches the live set.
        this.storeCurrentAssertions();
    }

    /**
     * Store current assertions into persistent store.
     */
    protected void storeCurrentAssertions() {

        File f = new File(this.proxyWorkDirectory, POLICY_FILENAME);
        try {
                File tmp = new File(this.proxyWorkDirectory, POLICY_FILENAME + ".tmp");
                if (tmp.exists()) {
                        tmp.delete();
                }
                tmp.createNewFile();

                presentAssertions.storeTo(tmp);
                if (f.exists()) {
                        f.delete();
                }
                if (!tmp.renameTo(f)) {
                        throw new IOException("cannot rename "+tmp+" to "+f);
                }
        } catch (IOException e) {
            // A write failure is only logged. The assertions stay applied in memory.
            log.error("could not store proxy configuration to file, current "+
                "proxy assertions will not survive server restart", e);
        }
    }

    /**
     * Method tries to load assertions from persisent store related to this
     * proxy and fail when some of them cannot be applied.
     * @return true when all assertions were applied, false when some were not
     */
    private boolean loadAndApplyAssertions() throws FileNotFoundException {

        // A missing file is thrown rather than returned as false, so handleAssertions can log it
        // separately.
        File f = new File(this.proxyWorkDirectory, POLICY_FILENAME);
        if (f.exists() == false) {
            throw new FileNotFoundException("proxy assertion configuration file "+
                f.getName()+" not found");
        }

        try {
                AssertionContainer load = AssertionContainer.loadFrom(f);

                Map unprocessed = new HashMap();
                // Partial failures are not rolled back. The applied subset stays active and is
                // written back, so the failed assertions drop out of the file.
                this.applyAssertions(load, unprocessed);
                if (unprocessed.size() > 0) {
                    log.warn("not all assertions of proxy could be loaded");
                    return false;
                }
                return true;
        } catch (IOException e) {
            log.error("could not load proxy configuration from file, leaving proxy naked and disabled", e);
        } catch (FileFormatException e) {
            log.error("could not load proxy configuration from file, config file corrupted, leaving proxy naked", e);
        } catch (ProxyServiceException proxe) {
            log.error("could not apply persisted proxy configuration, leaving proxy naked", proxe);

            // After an apply exception, everything applied so far is removed and an empty policy
            // is stored.
            try {this.clearAssertions();} catch(ProxyServiceException e) { log.error(e);}
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void clearAssertions() throws ProxyServiceException {
        // Order matters here: storing after clearing persists the empty container.
        this.clearAssertionsInternal();
        this.storeCurrentAssertions();
    }

    private void clearAssertionsInternal()
            throws ProxyServiceException {

        // If an eliminator throws, the earlier ones have already run but the lists are not
        // cleared. A retry calls them again.
        Iterator elininate = assertionEliminators.iterator();
        while (elininate.hasNext()) {
            Assertion.Eliminator elim =
                (Assertion.Eliminator)elininate.next();
            try {
                elim.removeAssertion(this.serviceEndpoint, this.serviceClient);
            } catch (WaspInternalException e) {
                throw new ProxyServiceException(
                    "cannot remove assertion from proxy "+getName(), e);
            }
        }
        assertionEliminators.clear();
        presentAssertions.clear();
    }

    /**
     * {@inheritDoc}
     */
    public AssertionContainer getAssertions() {
        // Returns the live container, so callers see later applies and clears.
        return this.presentAssertions;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void setEnabled(boolean mode) {
        this.isEnabled = mode;
        // myConfig must be set before the first call, since the flag is persisted through it.
        this.myConfig.setEnabled(isEnabled);
    }

    /**
     * {@inheritDoc}
     */
    public synchronized boolean isEnabled() {
        return isEnabled;
    }

    /**
     * {@inheritDoc}
     */
    public String getName() {
        // Falls back to the instance's toString when it has no configurable.
        return (this.serviceInstance.getConfigurable() != null ?
            this.serviceInstance.getConfigurable().getName() :
            this.serviceInstance.toString());
    }

    /**
     * Returns proxied service endpoint.
     * @return proxied endpoint
     */
    public ServiceEndpoint getServiceEndpoint() {
        return this.serviceEndpoint;
    }

    /**
     * Lock processing monitor for new service messages.
     * {@inheritDoc}
     */
    public void lockProcessing() {
        this.coreMutex.lockProcessing();
    }

    /**
     * Unlock previously held monitor.
     * {@inheritDoc}
     */
    public void unlockProcessing() {
        this.coreMutex.unlockProcessing();
    }

    /**
     * Internal lifecycle callback that is called when service is published.
     * This method binds to service endpoint all needed machinery to process
     * Proxy by MonitoringSetup implementation and than goes on
     * and tries to load assertion configuration related to this proxy.
     * When no
     * persistent assertions are found, proxy marks itself as disabled, thus
     * designed to accept no incoming client calls.
     *
     * @throws PublishException when anything goes wrong during activating proxy.
     */

    public void onPublishInternal(ServiceEndpoint endpoint) throws PublishException {

                // Handlers and the processing monitor are placed in the endpoint context data. The
                // interceptor chain looks the monitor up under this string key.
                Map ctds = endpoint.getContext().getContextData();
        ModifiableHandlerContainer handlers = new ModifiableHandlerContainer();
        ctds.put(ModifiableHandlerContainer.HANDLER_KEY, handlers);
        endpoint.getHandlers().insert(handlers);

        ctds.put("com.garnetor.wasp.interceptor.LockingTransportInterceptorChainImpl.PROCESSING_MONITOR_KEY",
             this.clientProxyMonitor);

        this.serviceEndpoint = endpoint;

                MonitoringSetup.setup(endpoint);

        // expose policy endpoint
        String policyURL = endpoint.getPath()+"/policy";
        // Example: endpoint path /Svc gives /Svc/policy. onUnpublishInternal builds the same path
        // to remove it.
        Registry.publish(policyURL, new ProxyPolicyService(this));

        // hold new message processing while assertions are loaded
        this.coreMutex.lockProcessing();
        // New messages are held while assertions load and enablement is set. Both branches reach
        // the unlock.
        try {
        if (this.handleAssertions()) {
            // After a full load, the persisted enablement is restored. Any failure disables the
            // proxy and persists that.
            this.setEnabled(this.myConfig.isEnabled());
            log.info("assertions of proxy "+this.getName()+" successfully loaded, proxy fully functional and "+(this.myConfig.isEnabled() ? "ENABLED" : "DISABLED"));
        } else {
            log.info("problem loading proxy "+this.getName()+" assertions, proxy will be disabled");
            this.setEnabled(false);
            this.myConfig.setEnabled(false);
        }
        } finally {
        this.coreMutex.unlockProcessing();
        }
    }

    /**
     * Counterpart of {@link #onPublishInternal(ServiceEndpoint)}, removes
     * monitoring and the policy endpoint again from this endpoint.
     */
    public void onUnpublishInternal(ServiceEndpoint endpoint) {
        MonitoringSetup.unsetup(endpoint);

        String policyURL = endpoint.getPath()+"/policy";
        // An unpublish failure is only logged, so the teardown continues.
        try {
                        Registry.unpublish(policyURL);
                } catch (Exception e) {
                        log.warn(new StringBuffer().append("Unable to unpublish policy endpoint ").append(policyURL).toString(),
                e);
        }
    }

    /**
     * Persistent config of the given service instance. Peristent config in
     * this case is composed from package config and proxy subconfig.
     */
    public static interface PersistentConfig {

        /**
         * Null when no proxy details exist yet. ProxyAgentImpl then calls newProxy.
         */
        PersistentConfig.ProxyDetails getProxy();

        String getPackageNamespace();
        String getPackageName();
        String getPackageContext();

        PersistentConfig.ProxyDetails newProxy();
        void setProxy(PersistentConfig.ProxyDetails proxy);

        /**
         * Proxy specific configuration.
         */
        public static interface ProxyDetails {
            String getUltimateWebserviceUrl();
            void setUltimateWebserviceUrl(String url);

            boolean isEnabled();
            void setEnabled(boolean mode);

            boolean isChunking();
            void setChunking(boolean mode);
        }
    }
}
