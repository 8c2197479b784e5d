// Stand-in for the host server runtime: configuration view of a named interceptor chain.
package com.garnetor.wasp.config;

public interface InterceptorChainConfig {
    String getName();

    void setName(String name);

    void setClassName(String className);

    InterceptorConfig[] getInterceptors();

    void setInterceptors(InterceptorConfig[] interceptors);

    InterceptorConfig newInterceptor();

    /** One interceptor of the chain, by instance name, with its directions. */
    interface InterceptorConfig {
        String getInstanceName();

        void setInstanceName(String name);

        void setIn(boolean in);

        void setOut(boolean out);
    }
}
