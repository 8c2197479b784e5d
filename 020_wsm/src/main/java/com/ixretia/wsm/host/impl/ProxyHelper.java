/*
 * Routes proxy lifecycle work to one of two kinds: agents (ProxyAgentImpl, handled by
 * ProxyAgentHelper) and proxy services (handled by ProxyServiceHelper). ProxyManagerImpl calls it
 * to create, load at startup, map, persist and unpublish proxies. newInstance picks the kind by
 * whether a proxy path is given, while the other methods pick it by the proxy's runtime type.
 * Config changes made through addToConfig and removeFromConfig are flushed by the Configurator
 * right after the kind-specific update.
 */
package com.ixretia.wsm.host.impl;

import com.ixretia.schemas.ws.x2005.x04.wsm.host.protocol.ConfigurationDocument;
import com.ixretia.schemas.ws.x2005.x04.wsm.host.protocol.Status;
import com.ixretia.wsm.exceptions.ProxyNotDeployedException;
import com.ixretia.wsm.exceptions.ProxyPublisherException;
import com.ixretia.wsm.proxy.Proxy;
import com.ixretia.wsm.proxy.ProxyService;
import com.ixretia.wsm.proxy.impl.ProxyAgentImpl;
import com.ixretia.wsm.proxy.impl.ProxyStruct;

import java.util.ArrayList;

import org.garnetor.util.RuntimeWrappedException;
import org.ixretia.logging.Category;
import org.ixretia.wasp.admin.PackageException;
import org.ixretia.wasp.webservice.ServiceInstance;

public class ProxyHelper {

    private static final Category log = Category.getCategory(ProxyHelper.class.getName());

    public static void unpublishProxy(ProxyMap.ProxyMapValue mapValue, String proxyPath)
                throws ProxyNotDeployedException, PackageException {

        // An agent is unpublished by removing its governance from the existing endpoint, while any
        // other proxy is unpublished through its deployed package.
        Proxy proxyService = mapValue.getProxyService();

        if (proxyService instanceof ProxyAgentImpl) {
            ProxyAgentHelper.unpublishProxyAgent(proxyService, proxyPath);
        } else { // unpublishing of the proxy service
            org.ixretia.wasp.admin.Package proxyPackage = mapValue.getProxyPackage();
            ProxyServiceHelper.unpublishProxyService(proxyPackage, proxyPath);
        }

    }

    /**
     * Startup loader that returns agents first, then proxy services. An agent that fails to load
     * is logged and skipped, so one stale path does not block the rest. Reflection failures while
     * loading a proxy service are rethrown unchecked and abort the whole load.
     */
    public static ProxyStruct[] loadProxies(ProxyManagerImpl.PersistentConfig config, String wsmHostContext) {

        ProxyManagerImpl.PersistentConfig.ProxyPaths proxyPaths =
                config.getProxyPaths();
        ProxyManagerImpl.PersistentConfig.AgentPaths agentPaths =
                config.getAgentPaths();

        ArrayList retVal = new ArrayList();

        if (agentPaths != null) {

            String[] paths = agentPaths.getAgentPath();

            for (int i = 0; i < paths.length; i++) {

                String path = paths[i];

                try {

                    retVal.add(ProxyAgentHelper.loadProxyAgent(path));

                } catch (ProxyPublisherException e) {

                    log.warn("Could not load agent " + path, e);

                    continue;
                }
            }

        }

        if (proxyPaths != null) {

            String[] proxyPathsString = proxyPaths.getProxyPath();

            if (proxyPathsString != null) {
                // Builds the proxy context from the host context: "wsm" gives "wsm/proxy", and an
                // empty context gives plain "proxy" with no leading slash.
                String prefix = wsmHostContext;
                if (wsmHostContext.length() > 0) prefix = wsmHostContext + "/";
                final String proxyContext = prefix + "proxy";

                for (int i = 0; i < proxyPathsString.length; i++) {
                    try {
                        retVal.add(ProxyServiceHelper.loadProxyService(proxyContext, proxyPathsString[i]));
                    } catch (ClassNotFoundException e) {
                        //should never happen
                        throw new RuntimeWrappedException(e);
                    } catch (InstantiationException e) {
                        //should never happen
                        throw new RuntimeWrappedException(e);
                    } catch (IllegalAccessException e) {
                        //should never happen
                        throw new RuntimeWrappedException(e);
                    }   
                }

            }
        }

        return (ProxyStruct[]) retVal.toArray(new ProxyStruct[0]);
    }

    /**
     * A null proxyPath means governing the existing endpoint at serviceURL with an agent, while a
     * non-null path publishes a new proxy service at that path; wsmHostContext is passed twice to
     * deployServiceProxy.
     */
    public static ProxyStruct newInstance(String proxyPath,
                                          String serviceURL,
                                          String wsdlURL,
                                          boolean enabled,
                                          String wsmHostContext) throws ProxyPublisherException {
        if (proxyPath != null) {
            return ProxyServiceHelper.deployServiceProxy(proxyPath, serviceURL, wsdlURL, enabled, wsmHostContext, wsmHostContext);
        } else {
            return ProxyAgentHelper.deployServiceAgent(serviceURL, enabled);
        }
    }

    public static void addToConfig(ProxyStruct proxyStruct,
                                   ProxyManagerImpl.PersistentConfig myConfig,
                                   String proxyPath) {
            if (proxyStruct.proxy instanceof ProxyAgentImpl) {
                ProxyAgentHelper.addToConfig(proxyStruct, myConfig, proxyPath);
            } else {
                ProxyServiceHelper.addToConfig(proxyStruct, myConfig, proxyPath);
            }
            // Flushing after every addition keeps the stored config in step with each published
            // proxy.
            org.garnetor.config.Configurator.flush();
    }

    public static void removeFromConfig(ProxyManagerImpl.PersistentConfig myConfig, String proxyPath, ProxyMap.ProxyMapValue mapValue) {
        Proxy proxyService = mapValue.getProxyService();
        // Here the kind is decided by the ProxyService interface, and any other proxy is treated
        // as an agent.
        if (proxyService instanceof ProxyService) {
            ProxyServiceHelper.removeFromConfig(myConfig, proxyPath);
        } else {
            ProxyAgentHelper.removeFromConfig(myConfig, proxyPath);
        }
        org.garnetor.config.Configurator.flush();
    }

    public static void putToMap(String proxyPath, Proxy proxy, ServiceInstance serviceInstance, org.ixretia.wasp.admin.Package proxyPackage, ProxyMap proxyMap) {
        // Agents are keyed by their service location, not proxyPath, which is null for agents from
        // publishProxy; this matches the key used by loadProxies and by publishProxy's duplicate
        // check.
        if (proxy instanceof ProxyAgentImpl) {
            proxyMap.put(((ProxyAgentImpl)proxy).getServiceLocation(), proxy, serviceInstance, proxyPackage);
        } else {
            proxyMap.put(proxyPath, proxy, serviceInstance, proxyPackage);
        }
    }

    public static void applyConfigurationOptions(final Proxy proxyService, ConfigurationDocument.Configuration config) {
        if (proxyService instanceof ProxyService) {
            ((ProxyService)proxyService).setChunking(config.getChunking() != Status.DISABLED);
        }
    }
}
