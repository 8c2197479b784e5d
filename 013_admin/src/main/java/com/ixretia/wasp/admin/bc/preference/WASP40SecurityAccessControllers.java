/*
 * Handles only the access-controller section of the security preferences and reuses the static
 * copy helpers of WASP40Security in both directions. getWASP45 fills a fresh configurable from pmd
 * with that one section. setWASP45 narrows the incoming element, merges the section into the
 * stored prefs and saves them.
 */
package com.ixretia.wasp.admin.bc.preference;

import com.garnetor.config.xml.XMLConfigurable;
import com.ixretia.wasp.admin.AdminService;
import com.ixretia.wasp.admin.bc.ConfigurationHelper;
import com.ixretia.wasp.admin.preferences.security.SecurityPrefs;
import com.ixretia.wasp.mgmt.preferences.security.AccessControllers;

import org.ixretia.wasp.admin.AdminServiceException;
import org.w3c.dom.Element;

public class WASP40SecurityAccessControllers extends WASP40SecurityPreference {

    public WASP40SecurityAccessControllers(AdminService refWASP40) {
        // This class keeps its own static Class cache, separate from the field of the same name in
        // WASP40Security, and passes it to the base constructor.
        super(refWASP40, "SecurityAccessControllers", accessControllersClass == null ? (accessControllersClass = classForName("com.ixretia.wasp.mgmt.preferences.security.AccessControllers")) : accessControllersClass);
    }


    public Element getWASP45() throws AdminServiceException {
        SecurityPrefs prefs = ConfigurationHelper.getSecurityPrefs(refWASP40);

        XMLConfigurable xcable = createXMLConfigurable(pmd);
        WASP40Security.copy2AccessControlerProxy(xcable, prefs);
        return xcable.getConfigElement();
    }


    public String[] setWASP45(Element prefsNode) throws AdminServiceException {
        // Unlike the full WASP40Security.setWASP45, the node is narrowed directly through the
        // inherited metadataiface instead of being wrapped in a new XMLConfigurable first.
        AccessControllers smc = (AccessControllers) narrowElement(prefsNode, metadataiface);

        SecurityPrefs prefs = ConfigurationHelper.getSecurityPrefs(refWASP40);       // for not to be overwritten all pref values
        WASP40Security.copy4AccessControllerProxy(smc, prefs);
        ConfigurationHelper.setSecurityPrefs(refWASP40, prefs);

        return new String[]{"WASP40 was set via WASP45 Server Preference: set operation can be incomplete"};

    }

    static Class accessControllersClass;

    /**
     * A missing class becomes a NoClassDefFoundError carrying only the original message.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
