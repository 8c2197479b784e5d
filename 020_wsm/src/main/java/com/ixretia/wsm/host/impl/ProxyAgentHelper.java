/*
 * Manages agents, which are proxies that govern an endpoint already published in the local WASP
 * registry instead of publishing a separate proxy service. deployServiceAgent reduces a service
 * URL to its local location, and loadProxyAgent looks that endpoint up in the Registry.
 * loadProxyAgent then finds the deployed package whose deployment descriptor declares the same
 * path and wraps endpoint and package in a ProxyAgentImpl returned inside a ProxyStruct.
 * addToConfig and removeFromConfig keep the agent location list in the persistent config in step
 * with deployments, and unpublishProxyAgent tears the governance down. All methods are static and
 * share no state besides the logger.
 */
package com.ixretia.wsm.host.impl;

import com.garnetor.debug.Category;
import com.ixretia.wsm.exceptions.ProxyPublisherException;
import com.ixretia.wsm.monitoring.persistence.apis.DbUpdater;
import com.ixretia.wsm.proxy.Proxy;
import com.ixretia.wsm.proxy.impl.ProxyAgentImpl;
import com.ixretia.wsm.proxy.impl.ProxyStruct;

import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.garnetor.transport.client.Endpoint;
import org.garnetor.wasp.Context;
import org.ixretia.wasp.admin.PackageException;
import org.ixretia.wasp.admin.PackageInfo;
import org.ixretia.wasp.admin.PackageRepository;
import org.ixretia.wasp.dd.DeploymentDescriptor;
import org.ixretia.wasp.webservice.PublishException;
import org.ixretia.wasp.webservice.Registry;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.ixretia.wasp.webservice.ServiceInstance;

/** Class providing implementation for single-purpose ProxyAgent deployment/undeployment */
public class ProxyAgentHelper {

    private static final Category log = Category.getCategory(ProxyAgentHelper.class.getName());

    /** adds persistent data of the given agent into config for persistence */
    public static void addToConfig(ProxyStruct proxyStruct,
                                   ProxyManagerImpl.PersistentConfig myConfig,
                                   String proxyPath) {
        // The config may not have an agent list yet, so one is created and attached before the
        // location is appended.
        ProxyManagerImpl.PersistentConfig.AgentPaths agentPaths =
                myConfig.getAgentPaths();
        if (agentPaths == null) {
            agentPaths = myConfig.newAgentPaths();
            myConfig.setAgentPaths(agentPaths);
        }

        // adding local proxy service Location
        agentPaths.addAgentPath(((ProxyAgentImpl)proxyStruct.proxy).getServiceLocation());
    }

    /**
     * publishes agent in wasp
     *
     * @param serviceURL runtime WS URL
     * @param enabled toggles dynamic agent state
     * @return ProxyStruct that could be inserted into proxy map
     * @throws ProxyPublisherException in case of any problem
     */
    public static ProxyStruct deployServiceAgent(String serviceURL,
                                                 boolean enabled) throws ProxyPublisherException {
        if (serviceURL == null)
            throw new ProxyPublisherException("Unable to setup agent, the service URL is null");
        // The reduced location is the registry key that loadProxyAgent uses, and it becomes the
        // agent's map key and persisted path.
        String serviceLocation = getLocalServiceLocation(serviceURL);

        ProxyStruct agentStruct = loadProxyAgent(serviceLocation);

        // loadProxyAgent sets neither the enabled state nor the ultimate URL, so they are applied
        // here after loading.
        agentStruct.proxy.setEnabled(enabled);
        ((ProxyAgentImpl)agentStruct.proxy).updateUltimateWebserviceUrl(serviceURL);

        return agentStruct;
    }

    /**
     * performs loading of services endpint into wasp.
     *
     * @param serviceLocation name of the service endpoint
     * @return struct containing running ProxyAgent
     * @throws ProxyPublisherException if any error occure
     */
    public static ProxyStruct loadProxyAgent(String serviceLocation) throws ProxyPublisherException {
        if (serviceLocation == null)
            throw new ProxyPublisherException("Service location is null");

        // Only endpoints already present in the registry can be governed, and an unknown location
        // fails here without publishing anything.
        ServiceEndpoint endpoint = Registry.getServiceEndpoint(serviceLocation);
        if (endpoint == null)
            throw new ProxyPublisherException("No endpoint exists at location " + serviceLocation);

        ServiceInstance agentServiceInstance = endpoint.getServiceInstance();
        ProxyAgentImpl agentProxy =  null;
        PackageInfo proxyAgentPackage = null;

        // A missing package (PackageException) and a failed assertion setup (PublishException) are
        // both rethrown as ProxyPublisherException, so callers handle a single exception type.
        try {
            proxyAgentPackage = getProxyAgentPackage(serviceLocation);

            agentProxy = new ProxyAgentImpl(endpoint, proxyAgentPackage, endpoint.getServiceURL(), serviceLocation);
            // init receives the endpoint's running service instance before setupAssertions is
            // called on the agent.
            agentProxy.init(agentServiceInstance);
            agentProxy.setupAssertions();
        } catch (PackageException e) {
            throw new ProxyPublisherException("An exception occured while introspecting package repository", e);
        } catch (PublishException e) {
            throw new ProxyPublisherException("Unable to setup agent assertions ", e);
        }

        ProxyStruct proxyStruct = new ProxyStruct();
        proxyStruct.proxy = agentProxy;
        proxyStruct.proxyPackage = (proxyAgentPackage == null) ? null : proxyAgentPackage.pckg;
        proxyStruct.serviceInstance = agentServiceInstance;
        // proxyPath holds the service location, which fillProxyMap later uses as the map key.
        proxyStruct.proxyPath = serviceLocation;
        return proxyStruct;
    }

    /**
     * Linear search over every package in the repository; the first package whose deployment
     * descriptor declares an endpoint with exactly this path is returned.
     */
    private static PackageInfo getProxyAgentPackage(String serviceLocation) throws PackageException {
        if (serviceLocation == null)
            throw new PackageException("Unable to get location of the endpoint");

        PackageRepository packageRepository = getPackageRepository();

        PackageInfo[] packageInfos = packageRepository.getAllPackages();

        for (int i = 0; i < packageInfos.length; i++) {

            PackageInfo packageInfo = packageInfos[i];

            DeploymentDescriptor deploymentDescriptor = packageRepository.getPackageDDAsObject(packageInfo.pckg);

            // Packages with no descriptor or no declared endpoints cannot own the endpoint and are
            // skipped.
            if (deploymentDescriptor == null) continue;
            Map serviceEndpoints = deploymentDescriptor.getServiceEndpoints();

            if (serviceEndpoints == null || serviceEndpoints.size() <= 0) continue;

            Iterator iterator = serviceEndpoints.entrySet().iterator();

            while (iterator.hasNext()) {

                Map.Entry entry = (Map.Entry) iterator.next();
                // Only the map values, the descriptor endpoints, are examined, and matching is by
                // exact, case-sensitive path equality.
                org.ixretia.wasp.dd.ServiceEndpoint ddEndpoint = (org.ixretia.wasp.dd.ServiceEndpoint) entry.getValue();
                if (serviceLocation.equals(ddEndpoint.getPath()))
                    return packageInfo;
            }
        }


        // Reached only when no package declares the path, meaning the endpoint was published at
        // runtime and not deployed from a package.
        throw new PackageException("Runtime-published endpoints cannot be governed");

    }

    /**
     * returns location part of the url, in case the wsURL talks localy
     *
     * @throws ProxyPublisherException if any problem occured during extracting location
     */
    public static String getLocalServiceLocation(String serviceUrl) throws ProxyPublisherException {

        try {
            // The location below the server's context where the URL talks to this server.
            Endpoint endpoint = new Endpoint(serviceUrl);
            // Parses the URL, then asks WASP for the path below this server's context. When that
            // is null, the URL's own location part is returned instead.
            String localPath = org.ixretia.wasp.Wasp.getLocalPath(endpoint);
            return localPath != null ? localPath : endpoint.getLocation();
        } catch (MalformedURLException e) {
            // A malformed URL is rethrown as ProxyPublisherException carrying the offending URL.
            throw new ProxyPublisherException("Unable to get location part of the URL : " + serviceUrl, e);
        }

    }

    /** performs unpublishing of the proxy agent */
    public static void unpublishProxyAgent(Proxy proxyService, String proxyPath) {
        // Deletes the persisted monitoring data first, then clears assertions between
        // lockProcessing and unlockProcessing so no request is processed mid-clear, then removes
        // governance. Any exception is logged and swallowed, so the caller still removes the map
        // entry and config.
        try {
            DbUpdater.deleteEndpointData(proxyPath);
            proxyService.lockProcessing();
            proxyService.clearAssertions();
            proxyService.unlockProcessing();
            ((ProxyAgentImpl)proxyService).removeGovernance();
        } catch (Exception e) {
            log.error("Unable to delete persistent data", e);
        }
    }

    /** removes agent data from persistent config so the agent wont appear after restart */
    public static void removeFromConfig(ProxyManagerImpl.PersistentConfig myConfig, String agentPath) {
        ProxyManagerImpl.PersistentConfig.AgentPaths agentPaths =
                myConfig.getAgentPaths();
        // The list is rebuilt, not edited: every path not equal to agentPath is copied into a new
        // AgentPaths that replaces the old one, so duplicates are all removed; for example,
        // ["a","b","a"] without "a" becomes ["b"].
        Vector vector = new Vector();
        // With no agent list or no paths there is nothing to remove, and the config is left
        // unchanged.
        if (agentPaths == null) {
            return;
        }
        String[] agentPathsString = agentPaths.getAgentPath();
        if (agentPathsString == null) {
            return;
        }
        for (int i = 0; i < agentPathsString.length; i++) {
            if (!agentPathsString[i].equals(agentPath))
                vector.add(agentPathsString[i]);
        }
        ProxyManagerImpl.PersistentConfig.AgentPaths newAgentPaths = myConfig.newAgentPaths();
        newAgentPaths.setAgentPath((String[]) vector.toArray(new String[vector.size()]));
        myConfig.setAgentPaths(newAgentPaths);
    }
    
    public static PackageRepository getPackageRepository() {
        // The package repository is looked up from the WASP context by its interface name and
        // cast.
        return (PackageRepository) Context.getInstance("org.ixretia.wasp.admin.PackageRepository");
    }

}
