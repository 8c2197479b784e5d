package com.ixretia.wasp.admin.interceptor;

import com.garnetor.wasp.config.InterceptorChainConfig;

/** Configuration view of a package's "config" section: its class space and interceptor chains. */
public interface StoreInterceptorChainHelper {
    ClassSpace getClassSpace();

    InterceptorChainConfig[] getInterceptorChain();

    void setInterceptorChain(InterceptorChainConfig[] chains);

    InterceptorChainConfig newInterceptorChain();

    /** The class space the package's classes are loaded in. */
    interface ClassSpace {
        String getName();
    }
}
