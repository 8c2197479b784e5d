/*
 * Keeps the deployed proxies keyed by proxy path, each entry bundling the proxy object, its
 * service instance and the package it was installed from. Callers add entries with put, read them
 * through get or the single-field accessors, and drop them with remove. A lookup of an unknown
 * path throws ProxyNotDeployedException rather than returning null. The two performAction methods
 * pass the proxy and service instance of one entry, or of every entry, to a callback the caller
 * supplies.
 */
package com.ixretia.wsm.host.impl;

import com.ixretia.wsm.exceptions.ProxyNotDeployedException;
import com.ixretia.wsm.proxy.Proxy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.ixretia.wasp.admin.Package;
import org.ixretia.wasp.webservice.ServiceInstance;

public class ProxyMap
{
    /**
     * Untyped map from proxy path String to ProxyMapValue, so every read casts the value back.
     */
    private Map map = new HashMap();

    /**
     * Holder filled once by its constructor; the constructor takes the service instance before the
     * package, the reverse of the order in put.
     */
    private class ProxyMapValueImpl implements ProxyMapValue {
        Proxy proxyService;
        Package proxyPackage;
        ServiceInstance serviceInstance;

        public ProxyMapValueImpl(Proxy proxyService, ServiceInstance serviceInstance,
                                 Package proxyPackage)
        {
            this.proxyService = proxyService;
            this.proxyPackage = proxyPackage;
            this.serviceInstance = serviceInstance;
        }

        public Proxy getProxyService() {
            return proxyService;
        }

        public Package getProxyPackage() {
            return proxyPackage;
        }

        public ServiceInstance getServiceInstance() {
            return serviceInstance;
        }
    }

    public interface ProxyMapValue {
        public Proxy getProxyService();
        public Package getProxyPackage();
        public ServiceInstance getServiceInstance();
    }

    /**
     * Callback given the path, proxy and service instance of an entry; the entry's package is not
     * passed to it.
     */
    public interface ProxyAction {
        public void perform(String proxyPath, Proxy proxyService, ServiceInstance serviceInstance);
    }

    /**
     * Replaces any earlier entry for the same path, so putting "/echo" twice leaves one entry
     * holding the second set of values.
     */
    public void put(String proxyPath, Proxy service, ServiceInstance serviceInstance, Package proxyPackage) {
        ProxyMapValue newEntry = new ProxyMapValueImpl(service, serviceInstance, proxyPackage);
        map.put(proxyPath, newEntry);
    }

    public boolean containsProxy(String proxyPath) {
        return map.containsKey(proxyPath);
    }

    /**
     * Treats an absent key and a stored null value alike: both end in the exception.
     */
    public ProxyMapValue get(String proxyPath) throws ProxyNotDeployedException {
        ProxyMapValue mapEntry = (ProxyMapValue)map.get(proxyPath);
        if (mapEntry != null) return mapEntry;
        throw new ProxyNotDeployedException(proxyPath);
    }

    /**
     * Goes through get, so an unknown path throws before any field is read; the two accessors
     * below work the same way.
     */
    public Package getProxyPackage(String proxyPath) throws ProxyNotDeployedException {
        ProxyMapValue proxyMapValue = get(proxyPath);
        if (proxyMapValue != null) return proxyMapValue.getProxyPackage();
        return null;
    }

    public Proxy getProxyService(String proxyPath) throws ProxyNotDeployedException {
        ProxyMapValue proxyMapValue = get(proxyPath);
        if (proxyMapValue != null) return proxyMapValue.getProxyService();
        return null;
    }

    public ServiceInstance getServiceInstance(String proxyPath) throws ProxyNotDeployedException {
        ProxyMapValue proxyMapValue = get(proxyPath);
        if (proxyMapValue != null) return proxyMapValue.getServiceInstance();
        return null;
    }

    public int size() {
        return map.size();
    }

    /**
     * Returns the HashMap's live entry view, with path String keys and ProxyMapValue values;
     * changes made through it reach this map.
     */
    public Set entrySet() {
        return map.entrySet();
    }

    public ProxyMapValue remove(String proxyPath) {
        return (ProxyMapValue)map.remove(proxyPath);
    }

    /**
     * Runs the action once, on the calling thread, and returns true after it finishes; an unknown
     * path surfaces as the exception from get.
     */
    public boolean performAction(String proxyPath, ProxyAction proxyAction) throws ProxyNotDeployedException
    {
        ProxyMapValue proxyMapValue = get(proxyPath);
        if (proxyMapValue != null) {
            Proxy proxyService = proxyMapValue.getProxyService();
            ServiceInstance serviceInstance = proxyMapValue.getServiceInstance();
            proxyAction.perform(proxyPath, proxyService, serviceInstance);
            return true;
        }
        return false;
    }

    /**
     * Visits entries in HashMap order, which is unspecified, and never calls the action on an
     * empty map. The action must not add or remove proxies here while it runs, or the iterator
     * throws ConcurrentModificationException.
     */
    public void performActionForAllProxies(ProxyAction proxyAction) {
        for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry)iter.next();
            ProxyMapValue proxyMapValue = (ProxyMapValue)entry.getValue();
            proxyAction.perform((String)entry.getKey(),
                                proxyMapValue.getProxyService(),
                                proxyMapValue.getServiceInstance());
        }
    }
}
