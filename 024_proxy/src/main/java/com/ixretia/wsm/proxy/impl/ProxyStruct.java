package com.ixretia.wsm.proxy.impl;

import com.ixretia.wsm.proxy.Proxy;

import org.ixretia.wasp.webservice.ServiceInstance;

/**
 * Hold all data needed to construct/update a Proxy
 */
public class ProxyStruct {
    /**
     * Public, unchecked fields; any of them may be left null.
     */
    public Proxy proxy;
    public org.ixretia.wasp.admin.Package proxyPackage;
    public ServiceInstance serviceInstance;
    public String proxyPath;
}
