// Stand-in for the host server runtime: configuration view of the security module
// (section "securityPreferences"/"main"): providers, properties, policy, access controller and
// the persistent-store parameters.
package com.garnetor.wasp.config;

public interface SecurityModuleConfig {
    SecurityProvider[] getSecurityProviders();

    void setSecurityProviders(SecurityProvider[] providers);

    SecurityProvider newSecurityProvider();

    String getInitiatingSecurityProvider();

    void setInitiatingSecurityProvider(String providerName);

    String[] getAcceptingSecurityProviders();

    void setAcceptingSecurityProviders(String[] providerNames);

    Property[] getProperties();

    void setProperties(Property[] properties);

    Property newProperty();

    UpdateablePolicy getUpdateablePolicy();

    void setUpdateablePolicy(UpdateablePolicy policy);

    AccessController getAccessController();

    void setAccessController(AccessController accessController);

    PStoreInitParams getPStoreInitParams();

    void setPStoreInitParams(PStoreInitParams params);

    /** An installed security provider. */
    interface SecurityProvider {
        String getProviderName();

        void setProviderName(String name);

        String getProviderClass();

        void setProviderClass(String className);
    }

    /** A class with properties that implements a security part. */
    interface ProviderWithProperties {
        String getProviderClass();

        void setProviderClass(String className);

        Property[] getProperties();

        void setProperties(Property[] properties);

        Property newProperty();
    }

    interface UpdateablePolicy extends ProviderWithProperties {
    }

    interface AccessController extends ProviderWithProperties {
    }

    interface PropertySerializer extends ProviderWithProperties {
        String getSerializerName();

        void setSerializerName(String name);
    }

    /** Parameters of the persistent store: properties and property serializers. */
    interface PStoreInitParams {
        Property[] getProperties();

        void setProperties(Property[] properties);

        Property newProperty();

        PropertySerializer[] getPropertySerializers();

        void setPropertySerializers(PropertySerializer[] serializers);

        PropertySerializer newPropertySerializer();
    }
}
