/*
 * Converts the client-side HTTPS transport preferences, wrapped as HttpsPrefs, to and from an XML
 * element shaped by WASP40HttpsClient_Iface. getWASP45 renders the stored pref through a narrowed
 * XMLConfigurable. setWASP45 copies a narrowed element onto a fresh wrapper, saves it and returns
 * the copy warnings.
 */
package com.ixretia.wasp.admin.bc.preference;

import com.garnetor.config.xml.XMLConfigurable;
import com.ixretia.wasp.admin.AdminService;
import com.ixretia.wasp.admin.bc.ConfigurationHelper;
import com.ixretia.wasp.admin.preferences.transport.HttpsPrefs;

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.w3c.dom.Element;

public class WASP40HttpsClientTransport extends WASP40TransportPreference {

    public WASP40HttpsClientTransport(AdminService refWASP40, TaggedStructure pref) {
        super(refWASP40, pref, "Client", WASP40HttpsClient_Iface.class);
    }

    public Element getWASP45() throws AdminServiceException {
        // The wrapper is rebuilt from the stored pref on every call, so the element reflects the
        // pref as it is at that moment.
        HttpsPrefs prefs = new HttpsPrefs(ConfigurationHelper.getTransportPref(refWASP40, this));
        XMLConfigurable xcable = createXMLConfigurable(pmd);
        Object smc = xcable.narrow(metadataiface);
        copyBeans(prefs, smc);
        return xcable.getConfigElement();
    }

    public String[] setWASP45(Element prefsNode) throws AdminServiceException {
        Object conf = narrowElement(prefsNode, metadataiface);
        HttpsPrefs prefs = new HttpsPrefs(ConfigurationHelper.getTransportPref(refWASP40, this));
        String[] warn = copyBeans(conf, prefs);
        // The copy warnings do not block the save; they are passed back to the caller.
        ConfigurationHelper.setTransportPref(refWASP40, prefs);
        return warn;
    }
}
