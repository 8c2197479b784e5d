package com.ixretia.wsm.host;

import com.ixretia.wsm.exceptions.ManagedServerException;
import com.ixretia.wsm.host.structures.WsmHostConfig;

/**
 * The WSM host of this server: its proxy manager and public configuration. Registered as an
 * initial reference under {@link #WSM_HOST_CONTEXT_KEY}.
 */
public interface WsmHost {

    String WSM_HOST_CONTEXT_KEY = WsmHost.class.getName();

    ProxyManager getProxyManager();

    WsmHostConfig getConfig();

    void setConfig(WsmHostConfig config) throws ManagedServerException;

    /** Context prefix of the WSM services (management, proxies); "" for none. */
    String getWsmHostContext();
}
