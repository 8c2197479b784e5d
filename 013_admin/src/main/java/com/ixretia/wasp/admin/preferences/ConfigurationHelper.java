/*
 * Reads and saves server preference beans through the management AdminService, which the
 * constructor looks up in the service registry and keeps for every later call. Lookups go through
 * PreferencesHelper, either by a fixed preference name or by scanning the metadata list the
 * service returns, and cast the bean to the expected config type. The getters catch
 * AdminServiceException and return null (or an empty set), so callers must check their results;
 * setPreference lets the exception through. The JMS getters turn the raw DOM preferences into a
 * FakeJMSConfig bean whose class is loaded once and cached in a static field.
 */
package com.ixretia.wasp.admin.preferences;

import com.garnetor.config.xml.ConfigStoreConfig;
import com.garnetor.debug.Category;
import com.garnetor.wasp.config.SecurityModuleConfig;
import com.garnetor.wasp.server.config.ServiceManagerConfig;
import com.ixretia.wasp.admin.preferences.security.SecurityProviderPrefs;
import com.ixretia.wasp.admin.preferences.transport.FakeJMSConfig;
import com.ixretia.wasp.mgmt.preferences.PreferencesHelper;

import java.util.HashSet;
import java.util.Set;

import org.garnetor.transport.config.TransportConfig;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.mgmt.AdminService;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.ixretia.wasp.webservice.Registry;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.w3c.dom.Element;

/**
 * Helper class for querying for configuration objects. Contains methods for getting transport
 * configs, jms and http client/server configuration and such
 */
public class ConfigurationHelper {                                                                                              
    static private final Category cat = Category.getCategory("com.ixretia.wasp.admin.preferences.ConfigurationHelper");

    /**
     * The server and client constants share the same values ("http", "https", "jms"), so either
     * form selects the same preference name.
     */
    public static final String HTTP_SERVER = "http";
    public static final String HTTPS_SERVER = "https";
    public static final String HTTP_CLIENT = "http";
    public static final String HTTPS_CLIENT = "https";

    public static final String JMS_CLIENT = "jms";
    public static final String JMS_SERVER = "jms";

    /**
     * Single checker instances, created when the class loads and shared by all callers.
     */
    public static final PositiveOrZeroValueChecker positiveOrZeroValueChecker =
            new PositiveOrZeroValueChecker();
            
    public static final PositiveValueChecker positiveValueChecker = new PositiveValueChecker();

    public static final PortValueChecker portValueChecker = new PortValueChecker();

    private AdminService adminService;

    /**
     * If the AdminService lookup fails, the error is logged and an IllegalStateException is
     * thrown, so no helper is created without a service.
     */
    public ConfigurationHelper() {
        try {
            adminService = null;

            // The service is resolved through its registered endpoint path and the implementation
            // object is cast to AdminService; any exception during the lookup or the cast ends in
            // the catch below.
            ServiceEndpoint se = Registry.getServiceEndpoint("/mgmt/AdminService");
            adminService =
                    (AdminService)se.getServiceInstance().getImplementationObject();

        } catch (Exception e) {
            cat.error("reference to mgmt_services' AdminService cannot be acquired", e);
            throw new IllegalStateException("reference to mgmt_services' AdminService cannot be acquired: " + e);
        }
    }

    /**
     * Saves given preference bean.
     * @param o bean representing preference.
     * @throws AdminServiceException any problems encountered
     */
    public void setPreference(Object o) throws AdminServiceException {
        PreferencesHelper.setPreferences(adminService, o);
    }

    /**
     * Gets transport system configuration by name.
     * ConfigurationHelper.HTTP_SERVER, ConfigurationHelper.HTTP_CLIENT,
     * ConfigurationHelper.HTTPS_SERVER or ConfigurationHelper.HTTPS_CLIENT names are most likely
     * names which will return some configuration.
     */
    public TransportConfig getTransportConfig(String name) {
        try {
            PrefsMetadata[] pmd = adminService.getPrefsMetadata();
            for (int i = 0; i < pmd.length; i++) {
                // An entry matches either the prefixed or the bare name. For example, name "http"
                // matches "Transporthttp" or "http". The first match in the service's order wins,
                // and the entry's own name is used for the bean lookup.
                if (pmd[i].name.equals("Transport" + name) || pmd[i].name.equals(name)) {
                    return (TransportConfig)
                            PreferencesHelper.getPreferenceBeanByName(adminService, pmd[i].name);
                }
            }
            // Both a failed search and a failed service call give null.
            return null;
        } catch (AdminServiceException e) {
            return null;
        }
    }

    /**
     * Gets registry, naming preferences. It is a configuration file of server manager.
     */
    public ServiceManagerConfig getServiceManagerConfig() {
        try {
            // The registry and naming settings are stored under the preference name "Registry".
            return (ServiceManagerConfig)
                    PreferencesHelper.getPreferenceBeanByName(adminService, "Registry");
        } catch (AdminServiceException e) {
            return null;
        }
    }

    public ConfigStoreConfig getConfigStoreConfig() {
        try {
            return (ConfigStoreConfig)
                    PreferencesHelper.getPreferenceBeanByName(adminService, "ConfigStore");
        } catch (AdminServiceException e) {
            return null;
        }
    }

    public SecurityModuleConfig getSecurityModuleConfig() {
        try {
            return (SecurityModuleConfig)
                    PreferencesHelper.getPreferenceBeanByName(adminService, "SecurityPreferences");
        } catch (AdminServiceException e) {
            return null;
        }
    }

    static Class fakeJMSConfigClass;

    /**
     * Gets the JMS configuration.
     */
    public FakeJMSConfig getJMSClientConfig(String name) {
        try {
            PrefsMetadata meta =
                    PreferencesHelper.getPreferenceMetadataByName(adminService, name);
            Element dom = adminService.getPreferences(meta);
            // The FakeJMSConfig class is loaded on first use and cached in fakeJMSConfigClass.
            // DOM2Bean then builds the bean from the DOM preferences against that class.
            return (FakeJMSConfig) PreferencesHelper.DOM2Bean(dom, meta, fakeJMSConfigClass == null ? (fakeJMSConfigClass = loadClass("com.ixretia.wasp.admin.preferences.transport.FakeJMSConfig")) : fakeJMSConfigClass);
        } catch (AdminServiceException e) {
            return null;
        }
    }

    /**
     * Gets the JMS configuration.
     */
    public FakeJMSConfig getJMSServerConfig(String name) {
        // Same steps as getJMSClientConfig; only the given name decides which preference is read.
        try {
            PrefsMetadata meta =
                    PreferencesHelper.getPreferenceMetadataByName(adminService, name);
            Element dom = adminService.getPreferences(meta);
            return (FakeJMSConfig) PreferencesHelper.DOM2Bean(dom, meta, fakeJMSConfigClass == null ? (fakeJMSConfigClass = loadClass("com.ixretia.wasp.admin.preferences.transport.FakeJMSConfig")) : fakeJMSConfigClass);
        } catch (AdminServiceException e) {
            return null;
        }
    }

    /**
     * Gets the metadata of all transport configurations.
     */
    public Set getTransportNames() {
        try {
            PrefsMetadata[] pmd = adminService.getPrefsMetadata();
            Set ret = new HashSet();

            for (int i = 0; i < pmd.length; i++) {
                // The set holds the PrefsMetadata objects themselves, not their names, for every
                // entry whose name starts with "Transport".
                if (pmd[i].name.startsWith("Transport")) {
                    ret.add(pmd[i]);
                }
            }
            return ret;
        } catch (AdminServiceException e) {
            // A failed metadata call yields an empty set rather than null.
            return new HashSet();
        }
    }

    public SecurityModuleConfig.SecurityProvider convertSecurityProviderPrefs(SecurityProviderPrefs sp) {
        SecurityModuleConfig conf = getSecurityModuleConfig();
        // The new provider is created by the current security module config and copies just the
        // name and class from the given prefs.
        SecurityModuleConfig.SecurityProvider result = conf.newSecurityProvider();
        result.setProviderName(sp.getProviderName());
        result.setProviderClass(sp.getProviderClass());
        return result;
    }

    static Class loadClass(String className) {
        try {
            // A missing class becomes NoClassDefFoundError, an unchecked error, so callers need no
            // throws clause.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
