package com.ixretia.wasp.security.ws.session;

import java.util.Collection;

import org.ixretia.wasp.security.ws.SecurityTokenSPI;

/**
 * Interface for session user token cache.
 */
public abstract class TokenCacheSPI {

    /**
     * Add new security token into the cache
     * @param key
     * @param token
     * @return
     */
    public abstract Object put(Object key, SecurityTokenSPI token);
    /**
     * Remove security token from cache
     * @param key
     * @return
     */
    public abstract Object remove(Object key);

    /**
     * Return true if security token is in cache
     * @param key
     * @return
     */
    public abstract boolean contains(Object key);
    /**
     * Get security token from cache
     * @param key
     * @return
     */
    public abstract SecurityTokenSPI get(Object key);
    /**
     * Return collection of all security token stored in cache
     * @return
     */
    public abstract Collection tokens();
    
    /**
     * Refresh cache from persistent storage
     */
    public abstract void refresh();
}
