/*
 * Maps the updateable policy preference between a WASP45-style XML element and the WASP40 security
 * preferences. getWASP45 fills a new XMLConfigurable from the current SecurityPrefs via
 * WASP40Security and returns its element. setWASP45 narrows the incoming element to
 * UpdateablePolicy, copies it into freshly fetched prefs and saves them back through
 * ConfigurationHelper.
 */
package com.ixretia.wasp.admin.bc.preference;

import com.garnetor.config.xml.XMLConfigurable;
import com.ixretia.wasp.admin.AdminService;
import com.ixretia.wasp.admin.bc.ConfigurationHelper;
import com.ixretia.wasp.admin.preferences.security.SecurityPrefs;
import com.ixretia.wasp.mgmt.preferences.security.UpdateablePolicy;

import org.ixretia.wasp.admin.AdminServiceException;
import org.w3c.dom.Element;

public class WASP40SecurityUpdateablePolicy extends WASP40SecurityPreference {
    
    /**
     * Cached UpdateablePolicy class; the first constructor call loads it and later calls reuse it.
     */
    static Class updateablePolicyClass;
    
    public WASP40SecurityUpdateablePolicy(final AdminService refWASP40) {
        super(refWASP40, "SecurityUpdateablePolicy", 
            updateablePolicyClass == null ?
            (updateablePolicyClass = classForName("com.ixretia.wasp.mgmt.preferences.security.UpdateablePolicy"))
            : updateablePolicyClass
        );
    }

    public Element getWASP45() throws AdminServiceException {
        final SecurityPrefs prefs = ConfigurationHelper.getSecurityPrefs(refWASP40);
        final XMLConfigurable xcable = createXMLConfigurable(pmd);
        WASP40Security.copy2UpdateablePolicyProxy(xcable, prefs);
        return xcable.getConfigElement();
    }

    public String[] setWASP45(final Element prefsNode) throws AdminServiceException {
        final UpdateablePolicy smc= (UpdateablePolicy)narrowElement(prefsNode, metadataiface);
        final SecurityPrefs prefs = ConfigurationHelper.getSecurityPrefs(refWASP40);
        WASP40Security.copy4UpdateablePolicyProxy(smc, prefs);
        ConfigurationHelper.setSecurityPrefs(refWASP40, prefs);
        // The single returned message warns callers that the set may not carry every setting over.
        return new String[]{"WASP40 was set via WASP45 Server Preference: set operation can be incomplete"};
    }

    /**
     * Wraps ClassNotFoundException as NoClassDefFoundError because this runs inside the super(...)
     * call, where a checked exception cannot be caught.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
