package com.ixretia.wasp.admin.preferences.dispatch.general;

import com.garnetor.wasp.server.config.ServiceManagerConfig;
import com.ixretia.wasp.admin.preferences.ConfigurationHelper;
import com.ixretia.wasp.admin.preferences.dispatch.PrefsDispatcher;
import com.ixretia.wasp.admin.preferences.general.GeneralPrefs;

import org.garnetor.webservice.server.WebServiceContext;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.ServerPreferences;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.admin.preferences.TaggedValueTempl;

/**
 * Gets and sets Preferences for general section - parameter of not nested Service TTL.
 */
public class GeneralPrefsDispatcher implements PrefsDispatcher {
    /**
     * Created in init and cleared in destroy, so the get and set methods only work between those
     * two calls; otherwise they throw NullPointerException.
     */
    protected ConfigurationHelper confHelper;
    /**
     * TaggedValuetempl for variable not nested parameter of Service TTL.
     *
     * Service TTL is from GENERAL section.
     *
     */
    static public final TaggedValueTempl tvGENERAL = new TaggedValueTempl("generalPrefs", 0, "General Preferences");

    public GeneralPrefsDispatcher() {
    }

    /**
     * Reads actual Server data for GENERAL section from Server Conf and write it to
     * specified TaggedStructure.
     * <br>
     * Service TTL is in GENERAL section.
     *
     * @param what TaggedStructure to store preferences for GENERAL section into
     * @return TaggedStructure TaggedStructure with Server GENERAL section preferences
     * @throws AdminServiceException if any error occures during operation
     */
    public TaggedStructure getServerPreferences(TaggedStructure what) throws AdminServiceException {
        // A missing service manager configuration is an error here, while SecurityPrefsDispatcher
        // returns null in the same case.
        ServiceManagerConfig smConfig = confHelper.getServiceManagerConfig();
        if (smConfig == null) {
            throw new AdminServiceException("WASP 6.5.4 does not provide General preference");
        }

        GeneralPrefs result = new GeneralPrefs(smConfig.getDefaultServiceTTL());

        // A caller-supplied structure is emptied first, so the result holds only the general
        // section; a null argument gets a new structure.
        if (what == null) what = new TaggedStructure();
        else what.getMap().clear();
        TaggedStructure tmpPrefs = new TaggedStructure();
        tmpPrefs = (TaggedStructure) result.toTaggedStructure(tmpPrefs);
        // The section is nested under tvGENERAL, the same key setServerPreferences reads back.
        what.writeValue(tvGENERAL, tmpPrefs);
        return what;
    }

    /**
     * Writes specified GENERAL section TaggedStructure with configuration settings to Server.
     * <br>
     * Service TTL is in GENERAL section.
     *
     * @param prefs TaggedStructure with GENERAL section preferences to set to Server
     * @return TaggedStructure TaggedStructure with information about operation result.
     * @throws AdminServiceException if any error occures during operation
     */
    public TaggedStructure setServerPreferences(TaggedStructure prefs) throws AdminServiceException {
        ServiceManagerConfig smConfig = confHelper.getServiceManagerConfig();
        if (smConfig == null) {
            throw new AdminServiceException("WASP 6.5.4 does not provide General preference");
        }
        GeneralPrefs gPrefs = new GeneralPrefs((TaggedStructure) prefs.readValue(tvGENERAL));

        // The configuration object is only changed when the TTL differs, but setPreference below
        // is called either way.
        if (gPrefs.getDefaultServiceTTL() != smConfig.getDefaultServiceTTL()) {
            smConfig.setDefaultServiceTTL(gPrefs.getDefaultServiceTTL());
        }

        // The input structure is dropped; the returned structure carries only the result message.
        prefs = new TaggedStructure();
        // A failure to store the configuration is thrown to the caller instead of being reported
        // as a message in the result.
        try {
            confHelper.setPreference(smConfig);
            prefs.writeValue(ServerPreferences.tvRESULT_OK, "General TaggedStructure was applied.");
        } catch (AdminServiceException e) {
            throw e;
        }
        return prefs;
    }

    public void init(WebServiceContext serviceContext) {
        confHelper = new ConfigurationHelper();
    }

    public void destroy() {
        confHelper = null;
    }

}
