/*
 * Reads and writes the whole security module configuration as a TaggedStructure through a
 * ConfigurationHelper, with the data under the tvSECURITY key. Reading wraps the configuration in
 * SecurityPrefs and nests its structure. Writing unpacks SecurityPrefs and rewrites the providers,
 * accepting providers and properties on the configuration object. It then hands the three nested
 * sections to the sub-dispatchers and stores the configuration with setPreference. confHelper
 * exists only between init and destroy, so both get and set need init to run first.
 */
package com.ixretia.wasp.admin.preferences.dispatch.security;

import com.garnetor.debug.Category;
import com.garnetor.wasp.config.Property;
import com.garnetor.wasp.config.SecurityModuleConfig;
import com.ixretia.wasp.admin.preferences.ConfigurationHelper;
import com.ixretia.wasp.admin.preferences.PropertiesPrefs;
import com.ixretia.wasp.admin.preferences.dispatch.PrefsDispatcher;
import com.ixretia.wasp.admin.preferences.security.SecurityPrefs;
import com.ixretia.wasp.admin.preferences.security.SecurityProviderPrefs;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.garnetor.webservice.server.WebServiceContext;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.ServerPreferences;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.admin.preferences.TaggedValueTempl;

/**
 * Gets and sets preferences for Security.
 */
public class SecurityPrefsDispatcher implements PrefsDispatcher, PropertiesFactory {

    /**
     * Receives the warnings logged when a nested section is absent from the configuration.
     */
    private static final Category cat = Category.getCategory(SecurityPrefsDispatcher.class.getName());

    /**
     * Created in init and cleared in destroy; every read and write goes through it.
     */
    protected ConfigurationHelper confHelper;

    /**
     * Sub-dispatchers for the nested sections; setServerPreferences calls each one only if the
     * matching section exists in the configuration.
     */
    protected AccessControllerPrefsDispatcher acpDisp = new AccessControllerPrefsDispatcher();
    protected PStoreInitParamsPrefsDispatcher psipDisp = new PStoreInitParamsPrefsDispatcher();
    protected UpdateablePolicyPrefsDispatcher uppDisp = new UpdateablePolicyPrefsDispatcher();

    /**
     * TaggedValuetempl for variable of Security preferences.
     *
     */
    static public final TaggedValueTempl tvSECURITY = new TaggedValueTempl("securityPrefs", 0, "Security Preferences");

    /**
     * Public constructor
     */
    public SecurityPrefsDispatcher() {

    }

    /**
     * Property factory for the top-level security module section; conf must be a
     * SecurityModuleConfig.
     */
    public Property createProperty(Object conf, String name, String value) {
        Property result = ((SecurityModuleConfig) conf).newProperty();
        result.setName(name);
        result.setValue(value);
        return result;
    }

    public Property[] getProperties(Object conf) {
        return ((SecurityModuleConfig) conf).getProperties();
    }

    /**
     * Reads actual Security preferrences from Server Conf and write it to specified TaggedStructure.
     *
     * @param what TaggedStructure to store preferrences into
     * @return TaggedStructure TaggedStructure with Server preferrences
     * @throws AdminServiceException if any error occures during operation
     */
    public TaggedStructure getServerPreferences(TaggedStructure what) throws AdminServiceException {
        SecurityModuleConfig secConfig = confHelper.getSecurityModuleConfig();
        // Unlike the general section, a missing configuration is not an error here: the caller
        // gets null and what is left untouched.
        if (secConfig == null) {
            // no Security Module configuration available
            return null;
        }

        SecurityPrefs result = new SecurityPrefs(secConfig);
        // A supplied structure is emptied first, so afterwards it holds only the single tvSECURITY
        // entry.
        if (what == null) what = new TaggedStructure();
        else what.getMap().clear();
        TaggedStructure tmpPrefs = new TaggedStructure();
        tmpPrefs = (TaggedStructure) result.toTaggedStructure(tmpPrefs);
        what.writeValue(tvSECURITY, tmpPrefs);
        return what;
    }

     /**
     * Writes specified TaggedStructure with preferences to Server.
     *
     * @param prefs TaggedStructure with preferences to set
     * @return TaggedStructure TaggedStructure with information about operation result.
     * @throws AdminServiceException if any error occures during operation
     */
    public TaggedStructure setServerPreferences(TaggedStructure prefs) throws AdminServiceException {
        // prefs must hold a TaggedStructure under tvSECURITY, and SecurityPrefs is built from that
        // nested structure.
        SecurityPrefs sPrefs = new SecurityPrefs((TaggedStructure) prefs.readValue(tvSECURITY));
        SecurityModuleConfig secConfig = confHelper.getSecurityModuleConfig();
        SecurityModuleConfig.SecurityProvider[] spArray;

        //security providers
        Set sp = sPrefs.getSecurityProvidersSet();
        // The provider array follows the set's iteration order, with one converted
        // SecurityProvider per entry; an empty set gives an empty array.
        spArray = new SecurityModuleConfig.SecurityProvider[sp.size()];
        Iterator it = sp.iterator();
        int i = 0;
        while (it.hasNext()) {
            SecurityProviderPrefs prov = (SecurityProviderPrefs)it.next();

            spArray[i++] = confHelper.convertSecurityProviderPrefs(prov);
        }
        secConfig.setSecurityProviders(spArray);

        SecurityProviderPrefs prov = sPrefs.getInitiatingProvider();
        // Without an initiating provider, the configuration's initiating provider is set to null
        // rather than kept.
        if (prov != null) {
            secConfig.setInitiatingSecurityProvider(prov.getProviderName());
        } else {
            secConfig.setInitiatingSecurityProvider(null);
        }

        //Accepting security providers
        Set aSp = sPrefs.getAcceptingSecurityProvidersSet();
        // Accepting providers are stored by name only; for example, two prefs entries give a
        // two-element String array of their provider names.
        String[] aSpArray = new String[aSp.size()];
        it = aSp.iterator();
        i = 0;
        while (it.hasNext()) {
            prov = (SecurityProviderPrefs) it.next();
            aSpArray[i++] = prov.getProviderName();
        }
        secConfig.setAcceptingSecurityProviders(aSpArray);

        //Properties
        Map prop = sPrefs.getPropertiesMap();
        // The top-level properties go through PropertiesPrefs.toConfigProperties with this
        // dispatcher and secConfig, just as the nested sections do with theirs.
        secConfig.setProperties((Property[]) PropertiesPrefs.toConfigProperties(this, secConfig, prop));

        //updateable policy
        SecurityModuleConfig.UpdateablePolicy policy = secConfig.getUpdateablePolicy();
        // A missing section is only logged, and the write still goes on to store the rest of the
        // configuration.
        if (policy != null) {
            uppDisp.setServerPreferences(policy, sPrefs.getUpdateablePolicyPrefs());
        } else {
            cat.warn("Unable to set UpdateablePolicy configuration (SecurityModule)");
        }

        //Access Controller
        SecurityModuleConfig.AccessController accc = secConfig.getAccessController();
        if (accc != null) {
            acpDisp.setServerPreferences(accc, sPrefs.getAccessControllerPrefs());
        } else {
            cat.warn("Unable to set AccessController configuration (SecurityModule)");
        }
        //p store init params
        SecurityModuleConfig.PStoreInitParams pst = secConfig.getPStoreInitParams();
        if (pst != null) {
            psipDisp.setServerPreferences(pst, sPrefs.getPStoreInitParamsPrefs());
        } else {
            cat.warn("Unable to set PStoreInitParams configuration (SecurityModule)");
        }

        // The input structure is dropped. An exception from setPreference propagates to the
        // caller, as in GeneralPrefsDispatcher.
        prefs = new TaggedStructure();
        // Storing comes last, after every in-memory change to secConfig, so one call persists all
        // sections together. The OK message is written only if setPreference returns normally.
        confHelper.setPreference(secConfig);
        prefs.writeValue(ServerPreferences.tvRESULT_OK, "Security TaggedStructure was applied.");

        return prefs;
    }

    public void init(WebServiceContext serviceContext) {
        confHelper = new ConfigurationHelper();
    }

    public void destroy() {
        confHelper = null;
    }

}
