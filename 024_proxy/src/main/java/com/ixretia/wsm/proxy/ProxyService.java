package com.ixretia.wsm.proxy;

import javax.xml.messaging.ReqRespListener;

/**
 * Extension of {@link Proxy} provided to rest of Server. Specifies public
 * part of WSM proxy service.
 */
public interface ProxyService extends Proxy, ReqRespListener {
    /**
     * Enable or disable chunking when forwarding payload.
     * @param enable whether to enable chunking.
     */
    public void setChunking(boolean enable);

    /**
     * Get chunking enablement.
     * @return <code>true</code> when chunking is enabled
     */
    public boolean isChunking();

}
