/*
 * Static helpers that deploy, load and remove proxy services and keep the persisted list of proxy
 * paths in step. deployServiceProxy reads the target's WSDL, builds a proxy package, installs it
 * in the package repository and then looks the new endpoint up in the registry to get the running
 * proxy object. loadProxyService instead finds a proxy that is already registered and pairs it
 * with a package built from its WSDL. unpublishProxyService removes stored endpoint data and then
 * uninstalls the package, while addToConfig and removeFromConfig edit the path list in a
 * PersistentConfig.
 */
package com.ixretia.wsm.host.impl;

import com.garnetor.debug.Category;
import com.ixretia.wsm.exceptions.ProxyNotDeployedException;
import com.ixretia.wsm.exceptions.ProxyPublisherException;
import com.ixretia.wsm.host.deployment.ProxyPackageFactory;
import com.ixretia.wsm.host.impl.ProxyManagerImpl.PersistentConfig;
import com.ixretia.wsm.monitoring.persistence.apis.DbUpdater;
import com.ixretia.wsm.proxy.Proxy;
import com.ixretia.wsm.proxy.ProxyService;
import com.ixretia.wsm.proxy.impl.ProxyStruct;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.garnetor.wasp.Context;
import org.ixretia.wasp.admin.Package;
import org.ixretia.wasp.admin.PackageException;
import org.ixretia.wasp.admin.PackageRepository;
import org.ixretia.wasp.webservice.Registry;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.ixretia.wasp.webservice.ServiceInstance;

public class ProxyServiceHelper {

    private static Category log = Category.getCategory("com.ixretia.wsm.host.impl.ProxyServiceHelper");

    /**
     * Creates and attaches the ProxyPaths holder on first use, then appends the path. It does not
     * check for duplicates, so adding a path twice stores it twice.
     */
    public static void addToConfig(ProxyStruct proxyStruct,
                                   PersistentConfig myConfig,
                                   String proxyPath)
    {
        PersistentConfig.ProxyPaths proxyPaths;
        proxyPaths = myConfig.getProxyPaths();
        if (proxyPaths == null) {
            proxyPaths = myConfig.newProxyPaths();
            myConfig.setProxyPaths(proxyPaths);
        }
        proxyPaths.addProxyPath(proxyPath);
    }

    /**
     * One factory shared by every deploy and load call in the process.
     */
    private static ProxyPackageFactory packageFactory = ProxyPackageFactory.newInstance();

    /**
     * Returns a ProxyStruct holding the proxy, the installed package, the service instance and the
     * normalised path. Every checked failure is reported as ProxyPublisherException.
     */
    public static ProxyStruct deployServiceProxy(String proxyPath,
                                                 String serviceURL, String wsdlURL,
                                                 boolean enabled,
                                                 String wsmHostContext, String prefix)
            throws ProxyPublisherException
    {
        Package deployedPackage;

        // Normalises to a leading slash, so "echo" becomes "/echo"; the registry lookup below
        // depends on this.
        if (!proxyPath.startsWith("/")) proxyPath = "/" + proxyPath;

        // PackageException and WSDLException are wrapped, and ProxyPublisherException is rethrown
        // as it is so that it is not wrapped a second time.
        try {
            deployedPackage = deployProxyServicePackage(serviceURL, wsdlURL, proxyPath, enabled,
                                                        wsmHostContext);
        } catch (PackageException e) {
            throw new ProxyPublisherException("exception during proxy publishing", e);
        } catch (ProxyPublisherException e) {
            throw e;
        } catch (WSDLException e) {
            throw new ProxyPublisherException("exception during proxy publishing", e);
        }

        // retrieve the proxy instance
        Proxy proxy;
        ServiceInstance proxyServiceInstance; // getting the correct instance of the service

        // A non-empty host context overrides the caller's prefix. Context "wsm" with path "/echo"
        // looks up "/wsm/proxy/echo"; with an empty context and prefix "", the lookup is
        // "/proxy/echo".
        if (wsmHostContext.length() > 0) {
            prefix = "/" + wsmHostContext;
        }

        proxyServiceInstance = Registry.getServiceEndpoint(prefix + "/" + "proxy" + proxyPath)
                .getServiceInstance();

        try {
            // The implementation object must be a ProxyService; it is stored under the wider Proxy
            // type.
            proxy = (ProxyService)proxyServiceInstance.getImplementationObject();
        } catch (ClassNotFoundException e) {
            throw new ProxyPublisherException("unable to lookup the deployed proxy service", e);
        } catch (InstantiationException e) {
            throw new ProxyPublisherException("unable to lookup the deployed proxy service", e);
        } catch (IllegalAccessException e) {
            throw new ProxyPublisherException("unable to lookup the deployed proxy service", e);
        }

        ProxyStruct proxyStruct = new ProxyStruct();

        proxyStruct.proxy = proxy;
        proxyStruct.proxyPackage = deployedPackage;
        proxyStruct.serviceInstance = proxyServiceInstance;
        proxyStruct.proxyPath = proxyPath;
        return proxyStruct;
    }

    /**
     * Reads the WSDL from wsdlURL, asks the factory for the package content as a stream and
     * installs it under a context ending in "proxy".
     */
    private static Package deployProxyServicePackage(String proxiedServiceEndpointUrl,
                                                     String wsdlURL,
                                                     String proxyPath,
                                                     boolean enabled,
                                                     String wsmHostContext)
            throws PackageException, WSDLException, ProxyPublisherException
    {
        log.debug("deploying proxy at " + proxyPath + " with WSDL at " + wsdlURL +
                  " of service at " + proxiedServiceEndpointUrl);
        try {
            Definition wsdl = getDefinition(wsdlURL);
            // Builds the install context: "wsm" gives "wsm/proxy" and an empty context gives just
            // "proxy", which matches the endpoint path deployServiceProxy looks up afterwards.
            String context = wsmHostContext;
            if (context.length() > 0)  {
                context += "/";
            }
            context += "proxy";
            InputStream is = packageFactory
                    .createProxyPackage(proxiedServiceEndpointUrl, wsdl, proxyPath, context, enabled);

            Package result = ProxyServiceHelper.getPackageRepository()
                .installPackage(context, false, is);
            return result;
        } catch (IOException e) {
            throw new PackageException("Can't deploy package", e);
        }
    }

    /**
     * Reads and parses the WSDL from the URL on each call, using a new reader each time.
     */
    private static Definition getDefinition(String url) throws WSDLException {
        WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
        return reader.readWSDL(url);
    }

    /**
     * Finds a proxy that is already registered at "/" + proxyContext + proxyPathString, so the
     * path must begin with "/"; context "proxy" and "/echo" give "/proxy/echo". Exceptions from
     * creating the implementation object are passed to the caller.
     */
    public static ProxyStruct loadProxyService(String proxyContext, String proxyPathString)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        // reconstruct the proxy-path if proxy is contexted
        String fullProxyPath = "/" + proxyContext + proxyPathString;

        ServiceEndpoint serviceEndpoint = Registry.getServiceEndpoint(fullProxyPath);
        ProxyService proxyService = null;
        Package pkg = null;
        // When the endpoint exists, the package is built by the factory from the endpoint's WSDL
        // instead of being installed again.
        if (serviceEndpoint != null) {
            log.info("fetching proxy service at " + fullProxyPath);
            Definition wsdl = serviceEndpoint.getWSDL();
            log.debug("the returned instance is " + serviceEndpoint.getServiceInstance().getImplementationObject());
            proxyService = (ProxyService)serviceEndpoint.getServiceInstance().getImplementationObject();
            pkg = packageFactory.createFakeProxyPackage(wsdl, proxyPathString, proxyContext);
        } else {
            log.warn("proxy service expected at " + fullProxyPath + ", but no service there");
        }

        ProxyStruct proxyStruct = new ProxyStruct();

        proxyStruct.proxy = proxyService;
        proxyStruct.proxyPackage = pkg;
        proxyStruct.serviceInstance = serviceEndpoint != null ? serviceEndpoint.getServiceInstance() : null;
        proxyStruct.proxyPath = proxyPathString;

        return proxyStruct;
    }


    /**
     * A null package means the proxy was never deployed.
     */
    public static void unpublishProxyService(Package proxyPackage, String proxyPath)
            throws ProxyNotDeployedException, PackageException
    {
        if (proxyPackage == null) throw new ProxyNotDeployedException(proxyPath);
        log.debug("unpublishing proxy at " + proxyPath);
        // Stored endpoint data is keyed as "proxy" plus the path, e.g. "proxy/echo". A failure
        // here is only logged, so the package is still uninstalled.
        try {
            DbUpdater.deleteEndpointData("proxy" + proxyPath);
        } catch (Exception e) {
            log.error("Unable to delete persistent data", e);
        }

        getPackageRepository().uninstallPackage(proxyPackage, true);
    }

    /**
     * Rebuilds the path array without the given path and installs it as a new ProxyPaths object;
     * the remaining entries keep their order.
     */
    public static void removeFromConfig(PersistentConfig myConfig, String proxyPath)
    {
        PersistentConfig.ProxyPaths proxyPaths =
                myConfig.getProxyPaths();
        Vector vector = new Vector();

        // With no ProxyPaths or no array, the config is left as it is.
        if (proxyPaths != null) {
            String[] proxyPathsString = proxyPaths.getProxyPath();
            if (proxyPathsString != null) {
                for (int i = 0; i < proxyPathsString.length; i++) {
                    // Skips every entry equal to the path, so duplicates are all removed; an
                    // absent path leaves the list's contents unchanged.
                    if (proxyPathsString[i].equals(proxyPath))
                            continue;
                    vector.add(proxyPathsString[i]);
                }
                PersistentConfig.ProxyPaths newProxyPaths;
                newProxyPaths = myConfig.newProxyPaths();
                newProxyPaths.setProxyPath((String[])vector.toArray(
                        new String[vector.size()]));
                myConfig.setProxyPaths(newProxyPaths);

            }
        }
    }

    /**
     * Looks the repository up by interface name in the WASP Context on every call; nothing is
     * cached.
     */
    public static PackageRepository getPackageRepository() {
        return (PackageRepository)Context.getInstance("org.ixretia.wasp.admin.PackageRepository");
    }

}
