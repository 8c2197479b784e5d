/*
 * Handles only the PStoreInitParams section of the security preferences through the shared static
 * helpers in WASP40Security. getWASP45 builds the section, with its nested properties and
 * serializers, into a fresh configurable. setWASP45 narrows the incoming element, merges the
 * section into the stored prefs and saves them.
 */
package com.ixretia.wasp.admin.bc.preference;

import com.garnetor.config.xml.XMLConfigurable;
import com.ixretia.wasp.admin.AdminService;
import com.ixretia.wasp.admin.bc.ConfigurationHelper;
import com.ixretia.wasp.admin.preferences.security.SecurityPrefs;
import com.ixretia.wasp.mgmt.preferences.security.PStoreInitParams;

import org.ixretia.wasp.admin.AdminServiceException;
import org.w3c.dom.Element;

public class WASP40SecurityPStoreInitParams extends WASP40SecurityPreference {

    public WASP40SecurityPStoreInitParams(AdminService refWASP40) {
        // This Class cache is a static field of its own, not the one in WASP40Security.
        super(refWASP40, "SecurityPStoreInitParams", pStoreInitParamsClass == null ? (pStoreInitParamsClass = classForName("com.ixretia.wasp.mgmt.preferences.security.PStoreInitParams")) : pStoreInitParamsClass);
    }


    public Element getWASP45() throws AdminServiceException {
        SecurityPrefs prefs = ConfigurationHelper.getSecurityPrefs(refWASP40);

        XMLConfigurable xcable = createXMLConfigurable(pmd);
        WASP40Security.copy2PStoreInitParamsProxy(xcable, prefs);
        return xcable.getConfigElement();
    }


    public String[] setWASP45(Element prefsNode) throws AdminServiceException {
        // The node is narrowed directly with the inherited metadataiface; no XMLConfigurable
        // wrapper is built here.
        PStoreInitParams smc = (PStoreInitParams) narrowElement(prefsNode, metadataiface);

        SecurityPrefs prefs = ConfigurationHelper.getSecurityPrefs(refWASP40);       // for not to be overwritten all pref values
        // A node with no PStoreInitParams leaves an empty PStoreInitParamsPrefs in the prefs, not
        // the previous value.
        WASP40Security.copy4PStoreInitParamsProxy(smc, prefs);
        ConfigurationHelper.setSecurityPrefs(refWASP40, prefs);

        return new String[]{"WASP40 was set via WASP45 Server Preference: set operation can be incomplete"};

    }


    static Class pStoreInitParamsClass;

    /**
     * Turns a missing class into a NoClassDefFoundError that keeps only the message.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
