// Stand-in for the host server runtime: configuration view of a service binding's security
// (section "ServiceBinding"/"GetServiceBinding" named by the endpoint path).
package com.garnetor.wasp.server.config;

public interface ServiceBindingConfig extends org.garnetor.config.Configurable {
    String getName();
    String getServiceClassRef();
    boolean isDebug();
    void setDebug(boolean debug);
    Boolean isPolymorphismEnabled();
    void setPolymorphismEnabled(boolean enabled);
    void setTransportInterceptors(String chainName);
    void setInitiatingSecurityProvider(String providerName);
    void setAcceptingSecurityProviders(String[] providerNames);
    void setIdentityAssociations(IdentityAssociation[] associations);
    IdentityAssociation newIdentityAssociation();
    void setAuthorizationRequired(boolean required);
    String getInitiatingSecurityProvider();
    String[] getAcceptingSecurityProviders();
    IdentityAssociation[] getIdentityAssociations();
    boolean isAuthorizationRequired();

    interface IdentityAssociation {
        String getProviderName();
        String getIdentityName();
        byte[] getPassword();
        void setProviderName(String name);
        void setIdentityName(String name);
        void setPassword(byte[] password);
    }
}
