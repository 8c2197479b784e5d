package com.ixretia.wasp.admin.bc.preference;

import com.garnetor.config.xml.XMLConfigurable;
import com.garnetor.config.xml.XMLConfigurator;
import com.ixretia.wasp.mgmt.preferences.PreferencesHelper;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One preference set of a 4.0 server shown as a current server preference: its metadata, and
 * its values converted between the 4.0 TaggedStructure form and the current XML form.
 */
public abstract class WASP40ServerPreference {
    public abstract Element getWASP45() throws AdminServiceException;

    public abstract String[] setWASP45(Element prefsNode) throws AdminServiceException;

    public abstract PrefsMetadata getWASP45PrefsMetada();

    /** A new, empty configuration element for the preference set, seen as a configurable. */
    public XMLConfigurable createXMLConfigurable(PrefsMetadata md) throws AdminServiceException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement(md.type == null ? "preference" : md.type);
            if (md.typeSpecific != null)
                root.setAttribute("name", md.typeSpecific);
            doc.appendChild(root);
            return new XMLConfigurable(root, md.type + ":" + md.typeSpecific, new XMLConfigurator(), false, null);
        } catch (ParserConfigurationException e) {
            throw new AdminServiceException("Cannot create preference " + md.name, e);
        }
    }

    /** Copies the bean properties of src into dst; the result lists what could not be copied. */
    public String[] copyBeans(Object src, Object dst) throws AdminServiceException {
        return PreferencesHelper.copyBean(src, dst, false);
    }

    /** The element seen through the view interface. */
    public static Object narrowElement(Element element, Class iface) {
        return new XMLConfigurable(element, "", new XMLConfigurator(), false, null).narrow(iface);
    }

    /**
     * A child element of that name under the parent: a new one when multiple, otherwise the
     * existing one if there is one.
     */
    public static Element createElement(Element parent, String name, boolean multiple) {
        if (!multiple) {
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
                if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName()))
                    return (Element) n;
        }
        Element e = parent.getOwnerDocument().createElement(name);
        parent.appendChild(e);
        return e;
    }
}
