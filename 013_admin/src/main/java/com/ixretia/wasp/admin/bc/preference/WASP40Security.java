/*
 * Moves the stored security preferences to and from an XML preference element. getWASP45 loads the
 * current SecurityPrefs and builds an XMLConfigurable from the inherited pmd. The copy2 helpers
 * then fill five sections of it: access controller, properties, providers, PStoreInitParams and
 * updateable policy. Each helper narrows the configurable to one interface and attaches child
 * elements built by a create...Proxy method. setWASP45 goes the other way: it narrows the incoming
 * element to the same five interfaces, merges each section into the stored prefs through the copy4
 * helpers, and saves the prefs. The single-section subclasses call the same static helpers.
 */
package com.ixretia.wasp.admin.bc.preference;

import com.garnetor.config.xml.XMLConfigurable;
import com.garnetor.config.xml.XMLConfigurator;
import com.garnetor.wasp.config.Property;
import com.garnetor.wasp.config.SecurityModuleConfig;
import com.ixretia.wasp.admin.AdminService;
import com.ixretia.wasp.admin.bc.ConfigurationHelper;
import com.ixretia.wasp.admin.preferences.security.AccessControllerPrefs;
import com.ixretia.wasp.admin.preferences.security.PStoreInitParamsPrefs;
import com.ixretia.wasp.admin.preferences.security.SecurityPrefs;
import com.ixretia.wasp.admin.preferences.security.UpdateablePolicyPrefs;
import com.ixretia.wasp.mgmt.preferences.security.AccessControllers;
import com.ixretia.wasp.mgmt.preferences.security.PStoreInitParams;
import com.ixretia.wasp.mgmt.preferences.security.Properties;
import com.ixretia.wasp.mgmt.preferences.security.SecurityProviders;
import com.ixretia.wasp.mgmt.preferences.security.UpdateablePolicy;

import org.ixretia.wasp.admin.AdminServiceException;
import org.w3c.dom.Element;

public class WASP40Security extends WASP40SecurityPreference {

    public WASP40Security(AdminService refWASP40) {
        // The Class object is looked up on first construction and cached in the static field, and
        // later constructions reuse it. Every Class field in this file is filled the same way, by
        // a null check and then an assignment.
        super(refWASP40, "SecurityPreferences", securityModuleConfigClass == null ? (securityModuleConfigClass = classForName("com.garnetor.wasp.config.SecurityModuleConfig")) : securityModuleConfigClass);
    }


    public Element getWASP45() throws AdminServiceException {
        // Prefs are read fresh on each call, so the element reflects the values stored at that
        // moment.
        SecurityPrefs prefs = ConfigurationHelper.getSecurityPrefs(refWASP40);

        XMLConfigurable xcable = createXMLConfigurable(pmd);
        copy2AccessControlerProxy(xcable, prefs);
        copy2PropertiesProxy(xcable, prefs);
        copy2ProvidersProxy(xcable, prefs);
        copy2PStoreInitParamsProxy(xcable, prefs);
        copy2UpdateablePolicyProxy(xcable, prefs);

        // The config element returned here is the same one each copy2 helper passed as the parent
        // to createElement.
        return xcable.getConfigElement();

    }

    /**
     * Narrows the whole configurable to the AccessControllers view. If the prefs hold no access
     * controller, createAccessControllerProxy returns null and the view is set to null.
     */
    static void copy2AccessControlerProxy(XMLConfigurable xcable, SecurityPrefs prefs) {
        AccessControllers smc = (AccessControllers) xcable.narrow(accessControllersClass == null ? (accessControllersClass = classForName("com.ixretia.wasp.mgmt.preferences.security.AccessControllers")) : accessControllersClass);
        smc.setAccessController(createAccessControllerProxy(xcable.getConfigElement(), prefs.getAccessControllerPrefs(), "accessController"));
    }

    static void copy2PropertiesProxy(XMLConfigurable xcable, SecurityPrefs prefs) {
        // A null properties array in the prefs stays null, and no property elements are created.
        Properties smc = (Properties) xcable.narrow(propertiesClass == null ? (propertiesClass = classForName("com.ixretia.wasp.mgmt.preferences.security.Properties")) : propertiesClass);
        smc.setProperties(createPropertiesProxy(xcable.getConfigElement(), prefs.getProperties(), "property"));
    }

    static void copy2ProvidersProxy(XMLConfigurable xcable, SecurityPrefs prefs) {
        SecurityProviders smc = (SecurityProviders) xcable.narrow(securityProvidersClass == null ? (securityProvidersClass = classForName("com.ixretia.wasp.mgmt.preferences.security.SecurityProviders")) : securityProvidersClass);
        // The accepting and initiating provider values are copied as they are. Only the provider
        // list is rebuilt, as one child element per entry.
        smc.setAcceptingSecurityProviders(prefs.getAcceptingSecurityProviders());
        smc.setInitiatingSecurityProvider(prefs.getInitiatingSecurityProvider());
        smc.setSecurityProviders(createSecurityProvidersProxy(xcable.getConfigElement(), prefs.getSecurityProviders(), "securityProvider"));
    }

    static void copy2PStoreInitParamsProxy(XMLConfigurable xcable, SecurityPrefs prefs) {
        PStoreInitParams smc = (PStoreInitParams) xcable.narrow(pStoreInitParamsClass == null ? (pStoreInitParamsClass = classForName("com.ixretia.wasp.mgmt.preferences.security.PStoreInitParams")) : pStoreInitParamsClass);
        // The prefs value is passed straight to the proxy builder, which creates the nested
        // element tree or returns null.
        smc.setPStoreInitParams(createPStoreInitParamsProxy(xcable.getConfigElement(), prefs.getPStoreInitParamsPrefs(), "pstoreInitParams"));
    }

    static void copy2UpdateablePolicyProxy(XMLConfigurable xcable, SecurityPrefs prefs) {
        // Follows the same narrow-then-build pattern as the PStoreInitParams section.
        UpdateablePolicy smc = (UpdateablePolicy) xcable.narrow(updateablePolicyClass == null ? (updateablePolicyClass = classForName("com.ixretia.wasp.mgmt.preferences.security.UpdateablePolicy")) : updateablePolicyClass);
        smc.setUpdateablePolicy(createUpdatablePolicyProxy(xcable.getConfigElement(), prefs.getUpdateablePolicy(), "updateablePolicy"));
    }


    // PropertiesControl
    static Property[] createPropertiesProxy(Element parent, Property[] val, String name) {
        // Null input gives null and creates no element, and an empty array gives an empty array.
        // Each entry gets its own child element under parent, narrowed to Property and given the
        // entry's name and value. For example, two entries produce two "property" children and a
        // two-element array of the new element-backed views, not of the input objects.
        if (val == null) {
            return null;
        }
        Property[] ret = new Property[val == null ? 0 : val.length];
        for (int i = 0; i < ret.length; i++) {
            Element item = createElement(parent, name, true);
            // Per-entry items are created with true, while single sections such as the access
            // controller pass false.
            Property p = (Property) narrowElement(item, propertyClass == null ? (propertyClass = classForName("com.garnetor.wasp.config.Property")) : propertyClass);
            p.setName(val[i].getName());
            p.setValue(val[i].getValue());
            ret[i] = p;
        }
        return ret;
    }

    // AccessControllerControl
    static SecurityModuleConfig.AccessController createAccessControllerProxy(Element parent, AccessControllerPrefs val, String name) {
        // A null controller adds nothing. Otherwise one child element is created, and its
        // properties are created under that new element rather than under parent, so they nest
        // inside it.
        if (val == null) {
            return null;
        }
        Element item = createElement(parent, name, false);
        SecurityModuleConfig.AccessController ret = (SecurityModuleConfig.AccessController) narrowElement(item, moduleAccessControllerClass == null ? (moduleAccessControllerClass = classForName("com.garnetor.wasp.config.SecurityModuleConfig$AccessController")) : moduleAccessControllerClass);
        // Properties go under item, so the tree is parent > accessController > property.
        ret.setProperties(createPropertiesProxy(item, val.getProperties(), "property"));
        ret.setProviderClass(val.getProviderClass());
        return ret;
    }

    // SecurityProvidersControl
    static SecurityModuleConfig.SecurityProvider[] createSecurityProvidersProxy(Element parent, SecurityModuleConfig.SecurityProvider[] val, String name) {
        if (val == null) {
            return null;
        }
        // Only provider class and provider name are copied into each new "securityProvider" child
        // element.
        SecurityModuleConfig.SecurityProvider[] ret = new SecurityModuleConfig.SecurityProvider[val.length];
        for (int i = 0; i < ret.length; i++) {
            Element item = createElement(parent, name, true);
            SecurityModuleConfig.SecurityProvider p = (SecurityModuleConfig.SecurityProvider) narrowElement(item, moduleSecurityProviderClass == null ? (moduleSecurityProviderClass = classForName("com.garnetor.wasp.config.SecurityModuleConfig$SecurityProvider")) : moduleSecurityProviderClass);
            p.setProviderClass(val[i].getProviderClass());
            p.setProviderName(val[i].getProviderName());
            ret[i] = p;
        }
        return ret;
    }

    // PStoreInitParamsControl
    static SecurityModuleConfig.PStoreInitParams createPStoreInitParamsProxy(Element parent, SecurityModuleConfig.PStoreInitParams val, String name) {
        // A null value creates no element. Otherwise both the properties and the serializers nest
        // under the new single element.
        if (val == null) {
            return null;
        }
        Element item = createElement(parent, name, false);
        SecurityModuleConfig.PStoreInitParams ret = (SecurityModuleConfig.PStoreInitParams) narrowElement(item, modulePStoreInitParamsClass == null ? (modulePStoreInitParamsClass = classForName("com.garnetor.wasp.config.SecurityModuleConfig$PStoreInitParams")) : modulePStoreInitParamsClass);
        ret.setProperties(createPropertiesProxy(item, val.getProperties(), "property"));

        ret.setPropertySerializers(createPropertySerializersProxy(item, val.getPropertySerializers(), "propertySerializer"));
        return ret;
    }

    // PropertySerializersControl
    static SecurityModuleConfig.PropertySerializer[] createPropertySerializersProxy(Element parent, SecurityModuleConfig.PropertySerializer[] val, String name) {
        // Each serializer gets its own element, and its properties nest under that element, giving
        // parent > propertySerializer > property.
        if (val == null) {
            return null;
        }
        SecurityModuleConfig.PropertySerializer[] ret = new SecurityModuleConfig.PropertySerializer[val.length];
        for (int i = 0; i < ret.length; i++) {
            Element item = createElement(parent, name, true);
            SecurityModuleConfig.PropertySerializer p = (SecurityModuleConfig.PropertySerializer) narrowElement(item, modulePropertySerializerClass == null ? (modulePropertySerializerClass = classForName("com.garnetor.wasp.config.SecurityModuleConfig$PropertySerializer")) : modulePropertySerializerClass);
            p.setProperties(createPropertiesProxy(item, val[i].getProperties(), "property"));
            p.setProviderClass(val[i].getProviderClass());
            p.setSerializerName(val[i].getSerializerName());
            ret[i] = p;
        }
        return ret;
    }

    // UpdateablePolicyControl
    static SecurityModuleConfig.UpdateablePolicy createUpdatablePolicyProxy(Element parent, SecurityModuleConfig.UpdateablePolicy val, String name) {
        // Has the same shape as the access-controller builder: one element, with nested properties
        // and the provider class.
        if (val == null) {
            return null;
        }
        Element item = createElement(parent, name, false);
        SecurityModuleConfig.UpdateablePolicy ret = (SecurityModuleConfig.UpdateablePolicy) narrowElement(item, moduleUpdateablePolicyClass == null ? (moduleUpdateablePolicyClass = classForName("com.garnetor.wasp.config.SecurityModuleConfig$UpdateablePolicy")) : moduleUpdateablePolicyClass);
        ret.setProperties(createPropertiesProxy(item, val.getProperties(), "property"));
        ret.setProviderClass(val.getProviderClass());
        return ret;
    }


    static void copy4AccessControllerProxy(AccessControllers proxy, SecurityPrefs prefs) {
        // A missing controller becomes an empty AccessControllerPrefs rather than null, so both
        // branches hand the prefs a new object.
        prefs.setAccessContorller((proxy.getAccessController() == null) ? new AccessControllerPrefs() : new AccessControllerPrefs(proxy.getAccessController()));
    }

    static void copy4PropertiesProxy(Properties proxy, SecurityPrefs prefs) {
        // Unlike the other copy4 helpers, a null array is stored as null and is not replaced by an
        // empty value.
        prefs.setProperties(proxy.getProperties());
    }

    static void copy4ProvidersProxy(SecurityProviders proxy, SecurityPrefs prefs) {
        // The accepting and initiating values are copied directly, even if they are null.
        prefs.setAcceptingSecurityProviders(proxy.getAcceptingSecurityProviders());
        prefs.setInitiatingSecurityProvider(proxy.getInitiatingSecurityProvider());
        SecurityModuleConfig.SecurityProvider[] sp = proxy.getSecurityProviders();
        // Each provider is rebuilt through prefs.newSecurityProvider, copying only class and name.
        // The stored array therefore holds objects made by the prefs rather than the
        // element-backed views. A null list is stored as null.
        if (sp != null) {
            SecurityModuleConfig.SecurityProvider[] spconv = new SecurityModuleConfig.SecurityProvider[sp.length];
            for (int i = 0; i < sp.length; i++) {
                spconv[i] = prefs.newSecurityProvider();
                spconv[i].setProviderClass(sp[i].getProviderClass());
                spconv[i].setProviderName(sp[i].getProviderName());
            }
            sp = spconv;
        }
        prefs.setSecurityProviders(sp);
    }

    static void copy4PStoreInitParamsProxy(PStoreInitParams proxy, SecurityPrefs prefs) {
        // A missing section becomes an empty PStoreInitParamsPrefs instead of null.
        prefs.setPStoreInitParams((proxy.getPStoreInitParams() == null) ? new PStoreInitParamsPrefs() : new PStoreInitParamsPrefs(proxy.getPStoreInitParams()));
    }

    static void copy4UpdateablePolicyProxy(UpdateablePolicy proxy, SecurityPrefs prefs) {
        // A missing policy becomes an empty UpdateablePolicyPrefs instead of null.
        prefs.setUpdateablePolicy((proxy.getUpdateablePolicy() == null) ? new UpdateablePolicyPrefs() : new UpdateablePolicyPrefs(proxy.getUpdateablePolicy()));
    }


    public String[] setWASP45(Element prefsNode) throws AdminServiceException {
        // The incoming node is wrapped so that it can be narrowed to each of the five section
        // interfaces below.
        XMLConfigurable xcable = new XMLConfigurable(prefsNode, "", new XMLConfigurator(), false, null);

        SecurityPrefs prefs = ConfigurationHelper.getSecurityPrefs(refWASP40);       // for not to be overwritten all pref values
        copy4AccessControllerProxy((AccessControllers) xcable.narrow(accessControllersClass == null ? (accessControllersClass = classForName("com.ixretia.wasp.mgmt.preferences.security.AccessControllers")) : accessControllersClass), prefs);
        copy4PropertiesProxy((Properties) xcable.narrow(propertiesClass == null ? (propertiesClass = classForName("com.ixretia.wasp.mgmt.preferences.security.Properties")) : propertiesClass), prefs);
        copy4ProvidersProxy((SecurityProviders) xcable.narrow(securityProvidersClass == null ? (securityProvidersClass = classForName("com.ixretia.wasp.mgmt.preferences.security.SecurityProviders")) : securityProvidersClass), prefs);
        copy4PStoreInitParamsProxy((PStoreInitParams) xcable.narrow(pStoreInitParamsClass == null ? (pStoreInitParamsClass = classForName("com.ixretia.wasp.mgmt.preferences.security.PStoreInitParams")) : pStoreInitParamsClass), prefs);
        copy4UpdateablePolicyProxy((UpdateablePolicy) xcable.narrow(updateablePolicyClass == null ? (updateablePolicyClass = classForName("com.ixretia.wasp.mgmt.preferences.security.UpdateablePolicy")) : updateablePolicyClass), prefs);

        // The merged prefs are stored in one call, after all five sections have been copied into
        // them.
        ConfigurationHelper.setSecurityPrefs(refWASP40, prefs);

        // The same one-element warning is returned whatever the node contained.
        return new String[]{"WASP40 was set via WASP45 Server Preference: set operation can be incomplete"};
    }

    /**
     * The static Class fields are caches filled on first use by the null-check-then-assign
     * expressions above.
     */
    static Class securityModuleConfigClass;

    static Class accessControllersClass;

    static Class propertiesClass;

    static Class securityProvidersClass;

    static Class pStoreInitParamsClass;

    static Class updateablePolicyClass;


    // for properties
    static Class propertyClass;

    static Class moduleAccessControllerClass;

    static Class moduleSecurityProviderClass;

    static Class modulePStoreInitParamsClass;

    static Class modulePropertySerializerClass;

    static Class moduleUpdateablePolicyClass;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, keeping only the message. A missing
     * class surfaces as an Error rather than a checked exception, so the inline lookups need no
     * try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
