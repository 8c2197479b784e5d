/*
 * Handles only the property list of the security preferences through the shared static helpers in
 * WASP40Security. getWASP45 writes the list as "property" child elements of a fresh configurable.
 * setWASP45 narrows the incoming element, puts its property array into the stored prefs and saves
 * them.
 */
package com.ixretia.wasp.admin.bc.preference;

import com.garnetor.config.xml.XMLConfigurable;
import com.ixretia.wasp.admin.AdminService;
import com.ixretia.wasp.admin.bc.ConfigurationHelper;
import com.ixretia.wasp.admin.preferences.security.SecurityPrefs;
import com.ixretia.wasp.mgmt.preferences.security.Properties;

import org.ixretia.wasp.admin.AdminServiceException;
import org.w3c.dom.Element;

public class WASP40SecurityProperties extends WASP40SecurityPreference {

    public WASP40SecurityProperties(AdminService refWASP40) {
        // Uses its own static Class cache, separate from the same-named field in WASP40Security.
        super(refWASP40, "SecurityProperties", propertiesClass == null ? (propertiesClass = classForName("com.ixretia.wasp.mgmt.preferences.security.Properties")) : propertiesClass);
    }

    public Element getWASP45() throws AdminServiceException {
        SecurityPrefs prefs = ConfigurationHelper.getSecurityPrefs(refWASP40);

        XMLConfigurable xcable = createXMLConfigurable(pmd);
        WASP40Security.copy2PropertiesProxy(xcable, prefs);
        return xcable.getConfigElement();
    }


    public String[] setWASP45(Element prefsNode) throws AdminServiceException {
        // The node is narrowed directly with the inherited metadataiface rather than through a new
        // XMLConfigurable.
        Properties smc = (Properties) narrowElement(prefsNode, metadataiface);

        SecurityPrefs prefs = ConfigurationHelper.getSecurityPrefs(refWASP40);       // for not to be overwritten all pref values
        // A node without properties stores null into the prefs, because copy4PropertiesProxy does
        // not substitute an empty value.
        WASP40Security.copy4PropertiesProxy(smc, prefs);
        ConfigurationHelper.setSecurityPrefs(refWASP40, prefs);

        return new String[]{"WASP40 was set via WASP45 Server Preference: set operation can be incomplete"};

    }


    static Class propertiesClass;

    /**
     * Turns a missing class into a NoClassDefFoundError carrying the original message.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
