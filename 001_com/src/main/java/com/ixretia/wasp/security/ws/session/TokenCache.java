package com.ixretia.wasp.security.ws.session;

import java.util.Collection;
import java.util.Collections;

import org.ixretia.wasp.security.ws.SecurityTokenSPI;

/**
 * Cache manager for session user token cache. Singleton class.
 */
public final class TokenCache {

    // default token cache instance (no cache)
    private static TokenCache instance = new TokenCache(new DefaultTokenCache());

    // initialized flag
    private static boolean initialized = false;

    // cache provider
    private TokenCacheSPI provider;

    // get cache instance
    public synchronized static TokenCache getInstance() {
        // Until setProvider is called this returns the default instance, whose put, remove,
        // contains and get throw UnsupportedOperationException and whose tokens() is empty.
        return instance;
    }

    // constructor
    private TokenCache(TokenCacheSPI provider) {
        this.provider = provider;
    }

    // set new cache provider -- initialization of cache
    public synchronized static void setProvider(TokenCacheSPI provider)
        throws IllegalStateException {
        // setProvider can succeed only once. A second call throws even if it passes the same
        // provider.
        if (initialized) {
            throw new IllegalStateException("Cache already initialized");
        }
        // The instance is replaced, not its provider. A TokenCache fetched by getInstance before
        // this call keeps using the previous provider.
        instance = new TokenCache(provider);
        initialized = true;
    }

    // cache method put
    public Object put(Object key, SecurityTokenSPI token) {
        return provider.put(key, token);
    }

    // cache method remove
    public Object remove(Object key) {
        return provider.remove(key);
    }
    
    // cache method contains
    public boolean contains(Object key) {
        return provider.contains(key);
    }

    // cache method get
    public SecurityTokenSPI get(Object key) {
        return provider.get(key);
    }


    // cache method tokens
    public Collection tokens() {
        return provider.tokens();
    }

    // default token cache implementation      
    static final class DefaultTokenCache extends TokenCacheSPI {

        public DefaultTokenCache() {
        }

        private static final String EXCEPTION_MESSAGE = 
            "Cache not implemented";
        
        /**
         * 
         * @throws UnsupportedOperationException
         * @see com.ixretia.wasp.security.ws.session.TokenCacheSPI#put(java.lang.Object,
         *      org.ixretia.wasp.security.ws.SecurityTokenSPI)
         */
        public Object put(Object key, SecurityTokenSPI token) {
            throw new UnsupportedOperationException(EXCEPTION_MESSAGE);
        }

        /**
         * 
         * @throws UnsupportedOperationException
         * @see com.ixretia.wasp.security.ws.session.TokenCacheSPI#remove(java.lang.Object)
         */
        public Object remove(Object key) {
            throw new UnsupportedOperationException(EXCEPTION_MESSAGE);
        }
        
        /**
         * 
         * @throws UnsupportedOperationException
         * @see com.ixretia.wasp.security.ws.session.TokenCacheSPI#contains(java.lang.Object)
         */
        public boolean contains(Object key) {
            throw new UnsupportedOperationException(EXCEPTION_MESSAGE);
        }

        /**
         * 
         * @throws UnsupportedOperationException
         * @see com.ixretia.wasp.security.ws.session.TokenCacheSPI#get(java.lang.Object)
         */
        public SecurityTokenSPI get(Object key) {
            throw new UnsupportedOperationException(EXCEPTION_MESSAGE);
        }

        /**
         * @see com.ixretia.wasp.security.ws.session.TokenCacheSPI#tokens()
         */
        public Collection tokens() {
            // An empty set lets callers iterate the tokens without a configured provider.
            return Collections.EMPTY_SET;
        }
        
        /**
         * @see com.ixretia.wasp.security.ws.session.TokenCacheSPI#refresh()
         */
        public void refresh() {
        }
    }
}
