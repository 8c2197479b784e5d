/*
 * Decorators that forward WsmHost and ProxyManager calls to a wrapped delegate and tell a
 * pluggable CallMonitor about each forwarded call. Wrapper holds the monitor, which is a no-op
 * until registerCallMonitor replaces it, and both nested classes inherit it. Most methods call
 * callPerformed before delegating, so the monitor is told even when the delegate then throws.
 * getProxyManager, getWsmHostContext and containsProxy forward without telling the monitor.
 */
package com.ixretia.wsm.host.impl;

import com.ixretia.wsm.assertions.container.AssertionContainer;
import com.ixretia.wsm.exceptions.ManagedServerException;
import com.ixretia.wsm.exceptions.ProxyNotDeployedException;
import com.ixretia.wsm.exceptions.ProxyPublisherException;
import com.ixretia.wsm.host.ProxyManager;
import com.ixretia.wsm.host.WsmHost;
import com.ixretia.wsm.host.structures.WsmHostConfig;
import com.ixretia.wsm.proxy.Proxy;
import com.ixretia.wsm.proxy.ProxyServiceException;

import java.util.Map;
import java.util.Set;

public class Wrapper
{
    /**
     * Starts as the no-op monitor, so the wrappers work before any monitor is registered.
     */
    protected CallMonitor callMonitor = new FakeCallMonitor();

    /**
     * Inner class whose callPerformed does nothing; it is used only as the default above.
     */
    private class FakeCallMonitor implements CallMonitor {
	public void callPerformed() {
    
	}
    }

    /**
     * Replaces any earlier monitor. The argument must be non-null, since every monitored call
     * invokes it without a check.
     */
    public void registerCallMonitor(CallMonitor callMonitor) {
        this.callMonitor = callMonitor;
    }

    public static interface CallMonitor {
        public void callPerformed();
    }

    /**
     * Forwards to the WsmHost given at construction. getProxyManager returns the delegate's
     * manager, not a monitored wrapper.
     */
    public static class WsmHostWrapper extends Wrapper 
	    implements WsmHost
    {
        private WsmHost wsmHost;
 
	public WsmHostWrapper(WsmHost wsmHost) {
	    this.wsmHost = wsmHost;
	}

	public WsmHostConfig getConfig() {
	    callMonitor.callPerformed();
	    return wsmHost.getConfig();
	}

	public void setConfig(WsmHostConfig newConfig) throws ManagedServerException {
	    callMonitor.callPerformed();
	    wsmHost.setConfig(newConfig);
	}

	public ProxyManager getProxyManager() {
	    /* no call monitor here ! */
	    return wsmHost.getProxyManager();
	}

        /**
         * Forwarded without telling the monitor, like getProxyManager.
         */
        public String getWsmHostContext() {
            return wsmHost.getWsmHostContext();
        }
    }


    /**
     * Forwards each ProxyManager operation to the delegate given at construction, with the same
     * arguments and return values, and lets its exceptions pass through unchanged.
     */
    public static class ProxyManagerWrapper extends Wrapper
            implements ProxyManager
    {

	private ProxyManager proxyManager;

	public ProxyManagerWrapper(ProxyManager delegate) {
	    this.proxyManager = delegate;
	}

	public Map getAllProxyWsPairs() {
	    callMonitor.callPerformed();
	    return proxyManager.getAllProxyWsPairs();
	}

	public Set getProxiesForWs(String webserviceUrl) {
	    callMonitor.callPerformed();
	    return proxyManager.getProxiesForWs(webserviceUrl);
	}

	public void publishProxy(String proxyPath, String serviceUrl, String wsdlUrl, boolean enabled)
		throws ProxyPublisherException
	{
	    callMonitor.callPerformed();
	    proxyManager.publishProxy(proxyPath, serviceUrl, wsdlUrl, enabled);
	}

	public void unpublishProxy(String proxyPath) 
		throws ProxyPublisherException,
		       ProxyNotDeployedException
	{
	    callMonitor.callPerformed();
	    proxyManager.unpublishProxy(proxyPath);
	}

        /**
         * The only method in this class that forwards without calling the monitor.
         */
        public boolean containsProxy(String proxyPath) {
            return proxyManager.containsProxy(proxyPath);
        }

	public void applyAssertions(String proxyPath, AssertionContainer assertionsToApply,
				    Map unprocessedAssertions)
		throws ProxyNotDeployedException,
		       ProxyServiceException
	{
	    callMonitor.callPerformed();
	    proxyManager.applyAssertions(proxyPath, assertionsToApply, unprocessedAssertions);
	}

	public void clearAssertions(String proxyPath)
		throws ProxyNotDeployedException,
		       ProxyServiceException
	{
	    callMonitor.callPerformed();
	    proxyManager.clearAssertions(proxyPath);
	}

	public void setProxyEnabled(String proxyPath, boolean enabled) 
		throws ProxyNotDeployedException
	{
	    callMonitor.callPerformed();
	    proxyManager.setProxyEnabled(proxyPath, enabled);
	}

	public AssertionContainer getProxyAssertions(String proxyPath) throws ProxyNotDeployedException {
	    callMonitor.callPerformed();
	    return proxyManager.getProxyAssertions(proxyPath);
	}

	public boolean isProxyEnabled(String proxyPath) throws ProxyNotDeployedException {
	    callMonitor.callPerformed();
	    return proxyManager.isProxyEnabled(proxyPath);
	}

	public int getProxyCount() {
	    callMonitor.callPerformed();
	    return proxyManager.getProxyCount();
	}

	public Proxy getProxyAt(String proxyPath) throws ProxyNotDeployedException {
	    callMonitor.callPerformed();
	    return proxyManager.getProxyAt(proxyPath);
	}
    }
}
