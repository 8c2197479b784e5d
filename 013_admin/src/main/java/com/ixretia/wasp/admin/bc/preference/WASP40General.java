/*
 * Converts the server's general preferences to and from an XML configuration element whose shape
 * is given by WASP40General_Iface. The constructor fills the metadata once. getWASP45 reads the
 * current GeneralPrefs and copies them into a narrowed XMLConfigurable. setWASP45 does the
 * reverse: it copies a narrowed element onto the current prefs, stores them and returns the copy
 * warnings.
 */
package com.ixretia.wasp.admin.bc.preference;

import com.garnetor.config.xml.XMLConfigurable;
import com.ixretia.wasp.admin.AdminService;
import com.ixretia.wasp.admin.bc.ConfigurationHelper;
import com.ixretia.wasp.admin.preferences.general.GeneralPrefs;

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.w3c.dom.Element;

public class WASP40General extends WASP40ServerPreference {

    /**
     * Built once per instance and returned as is by getWASP45PrefsMetada. Its configurationIface
     * holds the class name of metadataiface.
     */
    protected PrefsMetadata pmd;
    protected AdminService refWASP40;

    public WASP40General(AdminService refWASP40) {
        this.refWASP40 = refWASP40;
        pmd = new PrefsMetadata();
        pmd.name = "WASP40General";
        pmd.type = "module";
        pmd.typeSpecific = "Registry";
        pmd.configurationIface = metadataiface.getName();
    }

    public Element getWASP45() throws AdminServiceException {
        GeneralPrefs prefs = ConfigurationHelper.getGeneralPrefs(refWASP40);
        XMLConfigurable xcable = createXMLConfigurable(pmd);
        Object smc = xcable.narrow(metadataiface);
        copyBeans(prefs, smc);
        return xcable.getConfigElement();
    }

    public String[] setWASP45(Element prefsNode) throws AdminServiceException {
        // The element is narrowed before the prefs are fetched, so if narrowing throws, the admin
        // service is neither read nor written.
        Object smc = narrowElement(prefsNode, metadataiface);
        GeneralPrefs prefs = ConfigurationHelper.getGeneralPrefs(refWASP40);
        String[] warn = copyBeans(smc, prefs);
        ConfigurationHelper.setGeneralPrefs(refWASP40, prefs);
        return warn;
    }

    public PrefsMetadata getWASP45PrefsMetada() {
        return pmd;
    }

    /**
     * This static field is declared below the constructor but is still set before any instance
     * exists, because static initializers run when the class is initialized.
     */
    private final static Class metadataiface = WASP40General_Iface.class;

}
