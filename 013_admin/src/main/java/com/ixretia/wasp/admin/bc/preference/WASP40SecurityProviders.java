/*
 * Exposes the security providers preference as a WASP45-style XML element backed by the WASP40
 * security preferences. getWASP45 reads the current SecurityPrefs through ConfigurationHelper,
 * copies them into a new XMLConfigurable with WASP40Security and returns its element. setWASP45
 * goes the other way: it narrows the element to SecurityProviders, copies it into the fetched
 * prefs and stores them back.
 */
package com.ixretia.wasp.admin.bc.preference;

import com.garnetor.config.xml.XMLConfigurable;
import com.ixretia.wasp.admin.AdminService;
import com.ixretia.wasp.admin.bc.ConfigurationHelper;
import com.ixretia.wasp.admin.preferences.security.SecurityPrefs;
import com.ixretia.wasp.mgmt.preferences.security.SecurityProviders;

import org.ixretia.wasp.admin.AdminServiceException;
import org.w3c.dom.Element;

public class WASP40SecurityProviders extends WASP40SecurityPreference {
    
    /**
     * Cached SecurityProviders class, loaded by the first constructor call and reused by later
     * ones.
     */
    static Class securityProvidersClass;

    public WASP40SecurityProviders(final AdminService refWASP40) {
        super(refWASP40, "SecurityProviders", 
            securityProvidersClass == null ?
            (securityProvidersClass = classForName("com.ixretia.wasp.mgmt.preferences.security.SecurityProviders"))
            : securityProvidersClass
        );
    }

    public Element getWASP45() throws AdminServiceException {
        final SecurityPrefs prefs = ConfigurationHelper.getSecurityPrefs(refWASP40);
        final XMLConfigurable xcable = createXMLConfigurable(pmd);
        WASP40Security.copy2ProvidersProxy(xcable, prefs);
        return xcable.getConfigElement();
    }

    public String[] setWASP45(final Element prefsNode) throws AdminServiceException {
        final SecurityProviders smc = (SecurityProviders)narrowElement(prefsNode, metadataiface);
        final SecurityPrefs prefs = ConfigurationHelper.getSecurityPrefs(refWASP40);
        WASP40Security.copy4ProvidersProxy(smc, prefs);
        ConfigurationHelper.setSecurityPrefs(refWASP40, prefs);
        return new String[]{"WASP40 was set via WASP45 Server Preference: set operation can be incomplete"};
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * lookup can sit inside the super(...) argument, where no try block is allowed.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
